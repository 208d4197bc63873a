/*
 * Serves GET health-check pages as HTML built with HtmlWriter and rendered for the request locale.
 * One route echoes the escaped type path segment above the fixed text, the other writes only the
 * fixed text. Each marks the Jetty request handled before writing.
 */
package main.java.encephalon.handlers;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import main.java.encephalon.annotations.HandlerInfo;
import main.java.encephalon.annotations.methods.GET;
import main.java.encephalon.annotations.methods.QueryParam;
import main.java.encephalon.server.DefaultHandler;
import main.java.encephalon.server.EncephalonServer;
import main.java.encephalon.writers.HtmlWriter;

import org.eclipse.jetty.server.Request;

public class HealthCheckHandler extends DefaultHandler {

	private final EncephalonServer es;
	
	public HealthCheckHandler(EncephalonServer instance){
		es = instance;
	}
	
	/**
	 * Replaces the five HTML-special characters with entities and passes null through unchanged;
	 * for example, a<b becomes a&lt;b.
	 */
	private static String escapeHtml(String s){
		if(s == null){
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for(char c : s.toCharArray()){
			switch(c){
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
	
	@GET
	@HandlerInfo(schema="/(type)/healthCheck")
	public void typeChk(String target, String locale, Request baseRequest, HttpServletRequest request, HttpServletResponse response, @QueryParam("type") String type ) throws Exception{
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        // Marking the request handled keeps Jetty from passing it on to later handlers.
        baseRequest.setHandled(true);
		
        HtmlWriter writer = new HtmlWriter(2, es);
        
		// Escaped because type comes straight from the request path.
		writer.writeln(escapeHtml(type),0);
		
		writer.writeln("Encephalon",0);
		
		
		
		// The buffered lines are rendered for the locale and printed in one write.
		response.getWriter().print(writer.getString(locale));
	}
	
	@GET
	@HandlerInfo(schema="/healthCheck")
	public void healthCheck(String target, String locale, Request baseRequest, HttpServletRequest request, HttpServletResponse response, HashMap<String, String> paramMap ) throws Exception{
		response.setContentType("text/html;charset=utf-8");
        response.setStatus(HttpServletResponse.SC_OK);
        baseRequest.setHandled(true);
		
        HtmlWriter writer = new HtmlWriter(2, es);
        
		
		writer.writeln("Encephalon",0);
		
		
		response.getWriter().print(writer.getString(locale));
	}
	
}
