package net.jalmetor.servlet;

/**
 * Creates templates based on string identifiers
 */
public interface TemplateFactory {

	/**
	 * return a Template given a page name
	 * @param page
	 * @return
	 */
	public Template getTemplate(String page);
}
