/*
 * Reads the process environment once, on the first getInstance() call. It uses System.getenv() on
 * JDK 5 or later and otherwise parses the output of "cmd.exe /c set" as properties. Lookups
 * lowercase the requested name. resolve() expands %NAME% and %[NAME]% references in a template
 * against those values.
 */
package net.jalmetor.lang;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import net.jalmetor.collections.MapX;
import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public class Environment{

	private static final Logger logger = LoggerHelper.getLogger();
	
	private Map<String, String> variableMap_;
	
	private static Environment instance_ = null; 
    
    /**
     * Lazily creates the single instance; its values are fixed at creation, since refresh() runs
     * only from the constructor.
     */
    public static final Environment getInstance() {
        if (instance_ == null) {
        	instance_ = new Environment();
        }
        return instance_;
    }
    
    private Environment() {
    	refresh();
    }
    
    @SuppressWarnings("unchecked")
    private void refresh() {
    	Map map = null;
    	
		// as of JDK5, we can use the java method
		if (SystemX.isJDK5OrGreater()) {
			map = System.getenv();
		} else {
			// else parse the output of the "set" shell command
	    	Executor executor = new Executor();
	    	executor.setCommandLine("cmd.exe /c set");
	    	executor.setFailOnNonZeroResult(true);
	    	executor.execute();
	
	    	// Doubles every backslash, because Properties.load treats a backslash as an escape
	    	// character and would otherwise mangle Windows paths.
	    	String temp = executor.getLastOutput().replaceAll("\\\\", "\\\\\\\\");
	
	    	InputStream bais = new ByteArrayInputStream(temp.getBytes());
	    	try {
	    		Properties props = new Properties();
	    		props.load(bais);
	    		bais.close();
	    		
	    		map = new HashMap();
	    		for (Iterator i = props.keySet().iterator(); i.hasNext(); ) {
	    			String key = (String) i.next();
	    			map.put(key, props.getProperty(key));
	    		}
	
	
	    	} catch (Exception e) {
	    		throw ExceptionPropagator.wrap(e);
	    	}			
		}
    	

    	
    	Map<String, String> newVariableMap = new HashMap<String, String>();
    	
    	MapX.cloneWithLowercaseKeys(map, newVariableMap);
    	
    	variableMap_ = newVariableMap;
    	return;
    }
    
    public String get(String variableName) {
    	// Lowercases the requested name, so it matches only keys held in lower case, whatever case
    	// the caller uses.
    	return variableMap_.get(variableName.toLowerCase());
    }

    /**
     * include for test reasons
     */
	public static void main(String[] args) {
		Environment env = new Environment();
		env.toString();
		
		test(env, "this is a %Path% test");
		test(env, "this is a %Path test");
		test(env, "this is a %[Path] test");
	}
	

    private static void test(Environment env, String test) {
		System.out.println("'" + test + "=" + env.resolve(test) + "'");
	}

	public String resolve(String template) {
        return resolve(template, false);
    }
    
	/**
	 * Scans for '%' markers, copies the text between them, and appends each variable found. An
	 * unknown name is dropped in non-strict mode and throws in strict mode. For example, "a %Path%
	 * b" looks up "Path" and yields "a " + value + " b".
	 */
	public String resolve(String template, boolean strict) {
        int i = 0;
        StringBuffer sb = new StringBuffer();

        char c, cc;

        int next, symbol, left, right;
        
        while (true) {
            next = template.indexOf('%', i);
            
            if (next < 0) {
                sb.append(template.substring(i));
                break;
            }
            
            sb.append(template.substring(i, next));
            
            // A '%' that ends the text is kept as it is.
            if (next + 1 == template.length()) {
                sb.append('%');
                break;
            }
            cc = template.charAt(next + 1);
            
            switch (cc) {
			case '[':
				// For "%[Path]" starting at 10, the name spans 12..16 and scanning resumes after
				// the ']' at 17. The ']' search starts at the '%', not after the '['.
				symbol = next + 2;
				next = template.indexOf(']', next);
				if (next < 0)
					throw new RuntimeException("syntax error no right bracket in '" + template + "'");
				left = symbol;
				right = next;
				i = next + 1;
				break;
			// Skips both the '%' and the following space; the name is empty, so the result rests
			// only on what get returns for it.
			case ' ':
				// TODO throw
				symbol = next;
				left = next;
				right = next;
				i = next + 2;
				break;
			case '%':
				sb.append('%');
				symbol = next;
				left = next;
				right = next;
				i = next + 2;
				// a literal '%', so there is no name to look up
				continue;
			default:
				symbol = next + 1;
				int space = template.indexOf(' ', symbol);
				int pct = template.indexOf('%', symbol);
				c = template.charAt(symbol);

				// is alphanumeric
				if (Character.isLetterOrDigit(c)) {
					// A closing '%' that comes before any space ends the name and is consumed. For
					// "%Path% test" at 10, the name is 11..15 and scanning resumes at 16.
					if (pct != -1 && (space == -1 || space > pct)) {
						left = symbol;
						right = pct;
						i = pct + 1;
					} else if (space != -1) {
						left = symbol;
						right = space;
						i = space;
					} else {
						left = symbol;
						right = template.length();
						i = right;
					}
				// is not alphanumeric
				} else {
					// A non-alphanumeric character after '%' gives an empty name, and scanning
					// resumes at that character so it is copied on the next pass.
					left = symbol;
					right = left;
					i = left;
				}
				break;
			}

            String literal = template.substring(left, right);
            String variable = get(literal);

            // In non-strict mode, continuing here leaves out both the '%' and the name, so an
            // unknown reference disappears from the output.
            if (variable == null) {
            	if (strict)
            		throw new RuntimeException("variable '" + literal + "' from '" + template + "' not found in environment");
            	else
            		continue;
            }
            else {
                sb.append(variable);
            }
        }

    	return sb.toString();
    }
}
