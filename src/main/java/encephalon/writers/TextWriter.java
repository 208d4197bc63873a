package main.java.encephalon.writers;

import java.io.BufferedReader;

/**
 * Provides useful methods for creating text.
 * 
 *
 */
public class TextWriter {
	
	public final String KEYWORD_TITLE = "title";
	public final String KEYWORD_BODY = "body";
	public final String TEMPLATE_TITLE_PLACEHOLDER 	= "${" + KEYWORD_TITLE + "}";
	public final String TEMPLATE_BODY_PLACEHOLDER 	= "${" + KEYWORD_BODY + "}";

	/** Contains text */
	private StringBuilder stringBuilder = new StringBuilder(4096);
	
	/** Template */
	private BufferedReader template;
		
	/** Number of indentations (\t) */
	private int indentationDepth;
	
	/**
	 * @param line A line of text that shall be written 
	 * @param indentationOffset The indentationDepth will be increased by indentationOffset after writing line
	 */
	public void writeln(String line, int indentationOffset) {
				
		stringBuilder.append(line + "\r\n");
		indentationDepth +=indentationOffset;
    }
	
	public String getString() {
		
		return (stringBuilder.substring(0, stringBuilder.length() - 2) + "\r\n");
	}
	
}
