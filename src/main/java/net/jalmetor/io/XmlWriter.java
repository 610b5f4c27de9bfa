/*
 * Writes XML elements as text through PrintWriter, keeping open element names on a stack so each
 * end tag can be checked against its start tag. With pretty printing on, each tag goes on its own
 * line, indented by one tab per open element. Pretty printing is off by default, and then no
 * whitespace is added. Only bare tags are produced, with no attributes.
 */
package net.jalmetor.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.Stack;

import net.jalmetor.servlet.HtmlProcessor;

public class XmlWriter extends PrintWriter
{
	public XmlWriter(File file, String csn) throws FileNotFoundException,
			UnsupportedEncodingException
	{
		super(file, csn);
	}

	public XmlWriter(File file) throws FileNotFoundException
	{
		super(file);
	}

	public XmlWriter(OutputStream out, boolean autoFlush)
	{
		super(out, autoFlush);
	}

	public XmlWriter(OutputStream out)
	{
		super(out);
	}

	public XmlWriter(String fileName, String csn)
			throws FileNotFoundException, UnsupportedEncodingException
	{
		super(fileName, csn);
	}

	public XmlWriter(String fileName) throws FileNotFoundException
	{
		super(fileName);
	}

	public XmlWriter(Writer out, boolean autoFlush)
	{
		super(out, autoFlush);
	}

	public XmlWriter(Writer out)
	{
		super(out);
	}
	
	/**
	 * Writes the start tag, the content passed through HtmlProcessor.encodeSpecialCharacters, and
	 * the end tag as one line. The name is trimmed but not encoded, and nothing is pushed on the
	 * stack.
	 */
	public void simpleElement(String name, String content)
	{
		name = name.trim();
		outputIndent();
		print("<");
		print(name);
		print(">");
		print(HtmlProcessor.encodeSpecialCharacters(content, "/ .;:,?[]{}|`~!@#$%^*()-_+="));
		print("</");
		print(name);
		print(">");
		outputEndOfLine();
	}
	
	void outputIndent()
	{
		if (isPrettyPrint())
		{
			for(int i=0; i<_elementStack.size(); ++i)
			{
				print("\t");
			}
		}
	}
	
	void outputEndOfLine()
	{
		if (isPrettyPrint())
		{
			print("\n");
		}
	}
	
	public void startElement(String name)
	{
		// Indenting before the push puts this tag at its parent's depth, while its children,
		// written after the push, get one more tab.
		outputIndent();
		_elementStack.push(name);
		print("<");
		print(name);
		print(">");
		outputEndOfLine();
	}
	
	public void endElement(String name)
	{
		// Popping before the indent lines the end tag up with its start tag. A mismatched name
		// throws after the pop, and an empty stack throws EmptyStackException.
		String topElement = _elementStack.pop();
		if (!name.equals(topElement)) { throw new RuntimeException("expected element name " + name + " does not match current element level " + topElement); }
		outputIndent();
		print("</");
		print(topElement);
		print(">");
		outputEndOfLine();
	}
	
	public void setPrettyPrint(boolean prettyPrint)
	{
		_prettyPrint = prettyPrint;
	}
	public boolean isPrettyPrint()
	{
		return _prettyPrint;
	}
	private boolean _prettyPrint = false;
	private Stack<String> _elementStack = new Stack<String>();		
}
