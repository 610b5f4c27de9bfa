package net.jalmetor.servlet;

import java.io.OutputStream;

/**
 * Generic representaion of a template - as viewing in an MVC architecture
 *
 */
public interface Template {

	/**
	 * write the given template using the given model to an output stream
	 * @param out
	 * @param model
	 */
	public void write(OutputStream out, Object model);

}
