/*
 * Snapshot of a Jetty request. Request fields are copied at construction. The status, the bytes
 * written and the written flag are filled in only by finalize. So until it runs after the response
 * is produced, the getters return 0, 0 and false.
 */
package main.java.encephalon.dto;

import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.Response;

public class RequestContainerDto {

	public final String method;
	public final String uri;
	public final String query;
	public final String userAgent;
	public final int contentLength;
	public final String remoteHost;
	private boolean isWritten;
	private int statusCode;
	private long responseLength;

	public RequestContainerDto(Request request) {
		this.method = request.getMethod();
		this.uri = request.getHttpURI().getPath();
		// A missing query is stored as an HTML-escaped placeholder instead of null.
		this.query = request.getHttpURI().getQuery() == null ? "&lt;&lt;Null&gt;&gt;" : request.getHttpURI().getQuery();
		this.userAgent = request.getHeader("User-Agent");
		this.contentLength = request.getContentLength();
		this.remoteHost = request.getRemoteHost();
		this.statusCode = 0;
		this.responseLength = 0;
	}

	public void finalize(Request request) {
		Response response = request.getResponse();
		this.statusCode = response.getStatus();
		this.responseLength = response.getHttpOutput().getWritten();
		this.isWritten = response.getHttpOutput().isWritten();
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public long getResponseLength() {
		return responseLength;
	}
	
	public boolean getIsWritten() {
		return isWritten;
	}
}
