/*
 * Builds an HTML page as text: each call appends markup or canvas JavaScript to a shared body
 * buffer, and getString later merges that buffer into a template resource. Block elements come in
 * _Start/_End pairs that raise and lower a shared indentation depth, which indent turns into
 * leading tabs, so calls must be nested in matching order for the depth to return to where it
 * started. Canvas drawing methods emit statements against a variable ctx, which initializeCanvasJS
 * declares, so they belong inside a script block after that call. getString streams the template
 * line by line, swapping exact placeholder lines for the locale's server title and the body
 * buffer.
 */
package main.java.encephalon.writers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import main.java.encephalon.locale.LocaleBase;
import main.java.encephalon.server.EncephalonServer;

/**
 * Provides useful methods for creating html code in a more fluent and readable way
 * 
 *
 */
public class HtmlWriter {

	/**
	 * Source of locale objects; it is used only by the getString overloads that take no locale or
	 * a locale name.
	 */
	private final EncephalonServer es;
	
	/**
	 * These must stay final with constant initializers, because getString uses the placeholder
	 * strings as switch case labels, which Java allows only for compile-time constants;
	 * KEYWORD_TITLE "title" yields the placeholder ${title}.
	 */
	public final String KEYWORD_TITLE = "title";
	public final String KEYWORD_BODY = "body";
	public final String TEMPLATE_TITLE_PLACEHOLDER 	= "${" + KEYWORD_TITLE + "}";
	public final String TEMPLATE_BODY_PLACEHOLDER 	= "${" + KEYWORD_BODY + "}";

	/** Contains html code for document body */
	private StringBuilder stringBuilder;
	
	/**
	 * Opened once in the constructor and consumed by getString, which reads it up to the end of
	 * the stream.
	 */
	private BufferedReader template;
		
	/** Number of indentation (tab) */
	private int indentationDepth;
	
	// Loads the template.htm resource
	public HtmlWriter(int indentationDepth, EncephalonServer es) {
		
		this.es = es;
		
		this.indentationDepth = indentationDepth;
	
		this.stringBuilder = new StringBuilder(4096);
		
		try {
			
			// If the resource is absent, getResourceAsStream returns null, the InputStreamReader
			// constructor throws NullPointerException, and the catch below prints it, leaving
			// template null.
			InputStream templateInputStream = this.getClass().getClassLoader().getResourceAsStream("main/resource/template.htm");
			this.template = new BufferedReader(new InputStreamReader(templateInputStream));
		}
		catch(NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	/**
	 * @param str contains the line of html code that shall be written
	 * @param indentationOffset the indentationDepth will be increased by indentationOffset after writing str
	 */
	public void writeln(String str, int indentationOffset) {
				
		// The offset is applied after this line is written, so it changes indentation only for
		// later lines; no line break follows the <br/>, so the next call's tabs continue on the
		// same source line.
		indent(stringBuilder);
		stringBuilder.append(str + "<br/>");
		indentationDepth +=indentationOffset;
    }
	
	public void canvas(String id, int width, int height, int offsetX, int offsetTop, int zIndex) {
		// The canvas is positioned relatively, so offsetTop shifts it from its normal place in the
		// page flow; the number is written without a unit.
		stringBuilder.append("<canvas id=\"" + id + "\" width=\"" + width + "\" height=\"" + height
				+ "\" style=\"border:1px solid #d3d3d3; position:relative; top:" + offsetTop + "; z-index:" + zIndex
				+ "\">Your browser does not support the HTML5 canvas tag.</canvas>\r\n");
	}

	public void canvas(String id, int width, int height, int offsetX, int offsetTop, int zIndex, String pointerEvents) {
		stringBuilder.append("<canvas id=\"" + id + "\" width=\"" + width + "\" height=\"" + height
				+ "\" style=\"border:1px solid #d3d3d3; position:relative; top:" + offsetTop + "; z-index:" + zIndex
				+ "; pointer-events:"+pointerEvents+"\">Your browser does not support the HTML5 canvas tag.</canvas>\r\n");
	}
	public void canvas(String id, int width, int height, int indentationOffset) {
		this.canvas(id, width, height, indentationOffset,0,0);
	}

	public void canvasInputDiv(String inputDivID, String colorBorder)
	{
		stringBuilder.append("<div id=\"" + inputDivID + "\" style=\"position:absolute; background-color:#FF6060; top:20px; left:20px; z-index:30\"><input name=\"entry\" size=\"3\" style=\"border-width:2px; border-style:solid; border-color:" + colorBorder + "\"/></div>");
	}
		
	/**
	 * Opens a script block and raises depth by one; script_End lowers it before indenting, so the
	 * closing tag lines up with this opening tag.
	 */
	public void script_Start() {
		indent(stringBuilder);
		stringBuilder.append("<script>\r\n");
		indentationDepth += 1;
	}
	
	public void script_Start(String script) {
		indent(stringBuilder);
		stringBuilder.append("<script type=\"" + script + "\">\r\n");
		indentationDepth += 1;
	}
	
	public void script_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</script>\r\n");
	}
	
	/**
	 * Declares the ctx variable that every draw method below refers to, so it must be emitted
	 * inside a script block before them; it then strokes one circle of radius 3 and line width 2
	 * at 600,300.
	 */
	public void initializeCanvasJS(String canvID) {
		stringBuilder.append("var ctx = document.getElementById(\""+canvID+"\").getContext(\"2d\");\r\n");
		
		int r=3;
		drawArc(600, 300, r, 2, "#00C0C0");
	}

	/**
	 * Each call opens a new path so earlier shapes are not stroked again; the arc runs from 0 to
	 * 2*Math.PI radians, a full circle.
	 */
	public void drawArc(int x, int y, int r, int lineWidth, String colorCode) {
		stringBuilder.append("ctx.beginPath();\n");
		stringBuilder.append("ctx.lineWidth = "+lineWidth+";");
		stringBuilder.append("ctx.arc("+x+","+y+","+r+",0,2*Math.PI);"); 
		stringBuilder.append("ctx.strokeStyle=\""+colorCode+"\";");	
		stringBuilder.append("ctx.stroke();\n");
	}

	public void drawCanvasLine(String canvID, float lineWidth, String color, int x1, int y1, int x2, int y2) {
		drawCanvasLine(canvID, lineWidth, color, 1.0f, x1, y1, x2, y2);
	}
	
	/**
	 * globalAlpha is set here and never reset, so it stays in effect for later drawing on the same
	 * context until changed; the shorter overload passes 1.0 for full opacity.
	 */
	public void drawCanvasLine(String canvID, float lineWidth, String color, float opacity, int x1, int y1, int x2, int y2) {
		stringBuilder.append("ctx.beginPath();\n");
		stringBuilder.append("ctx.globalAlpha = "+opacity+";");
		stringBuilder.append("ctx.lineWidth = "+lineWidth+";");
		stringBuilder.append("ctx.moveTo("+x1+","+y1+");"); 
		stringBuilder.append("ctx.lineTo("+x2+","+y2+");"); 
		stringBuilder.append("ctx.strokeStyle=\""+color+"\";");	
		stringBuilder.append("ctx.stroke();\n");
	}
	
	public void drawCanvasLineAsRect(String canvID, float lineWidth, String color, 
			int x1, int y1, int x2, int y2) {
		drawCanvasLineAsRect(canvID, lineWidth, color, 1.0f, x1, y1,
				x2, y2);
	}
	
	public void drawCanvasLineAsRect(String canvID, float lineWidth, String color, float opacity, 
			int x1, int y1, int x2, int y2) {
		
		// The line is drawn as a rectangle rotated about its start point, so the angle and length
		// come from the vector between the two ends.
		int dx = x2-x1;
		int dy = y2-y1;
		
		double rad = Math.atan2(dy, dx);
		double ldist = Math.sqrt(dx*dx+dy*dy);
		double lw = lineWidth/2.0f;
		
		// save and restore bracket the alpha and transform changes so that drawing after this call
		// starts from the state before it.
		stringBuilder.append("ctx.save();\n");
		stringBuilder.append("ctx.beginPath();\n");
		
		stringBuilder.append("ctx.globalAlpha = "+opacity+";");
		
		stringBuilder.append("ctx.translate("+x1+","+y1+");");
		stringBuilder.append("ctx.rotate("+rad+");");
		
		// The rectangle runs ldist along the rotated x axis and is lw thick, offset by -lw/2 so it
		// is centred on the line. Example: from 0,0 to 3,4 with lineWidth 4 gives rad about 0.927,
		// ldist 5.0, lw 2.0, so rect(0, -1.0, 5.0, 2.0).
		stringBuilder.append("ctx.rect(0, "+(-lw/2.0)+", "+ldist+", "+lw+");");
		
		// Changing the transform after rect does not move the rectangle, because its coordinates
		// were fixed when it was added to the path.
		stringBuilder.append("ctx.translate("+(-x1)+","+(-y1)+");");
		stringBuilder.append("ctx.rotate("+(-rad)+");");
		
		stringBuilder.append("ctx.fillStyle=\""+color+"\";");
		stringBuilder.append("ctx.strokeStyle=\""+color+"\";");	
		stringBuilder.append("ctx.fill();\n");
		stringBuilder.append("ctx.stroke();\n");
		
		stringBuilder.append("ctx.restore();\n");
	}

	public void drawVertex(String canvID, int size, double x, double y, String text, String color) {
		drawVertex(canvID, size, 1.0f, x, y, text, color);
	}
	
	/**
	 * Draws text, not a shape: the label is filled at x,y, the start of its baseline under the
	 * canvas defaults, in a Tahoma font size pixels tall.
	 */
	public void drawVertex(String canvID, int size, float opacity, double x, double y, String text, String color) {
		stringBuilder.append("ctx.beginPath();\n");
		stringBuilder.append("ctx.globalAlpha = "+opacity+";\n");
		stringBuilder.append("ctx.lineWidth = 1;\n");
		stringBuilder.append("ctx.font='"+size+"px Tahoma';\n");
		stringBuilder.append("ctx.fillStyle=\""+color+"\";\n");	
		stringBuilder.append("ctx.fillText(\""+text+"\", "+x+", "+y+");\n");	
	}

	/**
	 * Depth rises after the opening tag, so form contents indent one level deeper; form_End lowers
	 * it first so the closing tag lines up.
	 */
	public void form_Start(String action, String method) {
		indent(stringBuilder);
		stringBuilder.append("<form action=\"" + action + "\" method=\"" + method + "\">\r\n");
		indentationDepth += 1;
	}
	
	public void form_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</form>\r\n");
	}
	
	/**
	 * Through the delegation chain a bare call writes <table style="overflow: visible">: name, id,
	 * class and sizes are null and skipped, and overflow defaults to "visible".
	 */
	public void table_Start() {
		table_Start(null, null, null);
	}
	
	public void submit() {
		stringBuilder.append("<input type=\"submit\" value=\"submit\" />\r\n");
	}
	
	public void table_Start(String tableName, String id, String tableClass) {
		table_Start(tableName,id,tableClass, null, null);
	}
	
	public void table_Start(String tableName, String id, String tableClass, Integer width, Integer height) {
		table_Start(tableName, id, tableClass, width, height, "visible");
	}
	
	public void table_Start(String tableName, String id, String tableClass, 
			Integer width, Integer height, String overflow) {
		// Null sizes stay null so that no width/height attribute is written
		table_Start(tableName, id, tableClass, width == null ? null : String.valueOf(width),
				height == null ? null : String.valueOf(height), overflow);
	}
	
	/**
	 * Each attribute is written only when non-null, so passing a null overflow leaves out the
	 * style attribute entirely.
	 */
	public void table_Start(String tableName, String id, String tableClass, 
			String width, String height, String overflow) {
		
		indent(stringBuilder);
		stringBuilder.append("<table");
		if(tableName!=null)
			stringBuilder.append(" name=\""+tableName+"\"");
		
		if(id!=null)
			stringBuilder.append(" id=\""+id+"\"");
		
		if(tableClass!=null)
			stringBuilder.append(" class=\""+tableClass+"\"");
		
		if(width!=null)
			stringBuilder.append(" width=\""+width+"\"");
		
		if(height!=null)
			stringBuilder.append(" height=\""+height+"\"");

		if(overflow!=null)
			stringBuilder.append(" style=\"overflow: "+overflow+"\"");

		stringBuilder.append(">\r\n");
		
		indentationDepth += 1;
	}
	
	public void table_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</table>\r\n");
	}
	
	/**
	 * Appends the raw text with no indentation, escaping or line break.
	 */
	public void text(String text) {
		stringBuilder.append(text);
	}
	
	public void tr_Start() {
		indent(stringBuilder);
		stringBuilder.append("<tr>\r\n");
		indentationDepth += 1;
	}
	
	public void tr_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</tr>\r\n");
	}
	
	public void th(String string) {
		indent(stringBuilder);
		stringBuilder.append("<th>" + string + "</th>\r\n");
	}
	
	public void th(String string, String attributes) {
		indent(stringBuilder);
		stringBuilder.append("<th "+attributes+">"+string+"</th>\r\n");
	}
	
	/**
	 * A columnSpan of 0 or less writes a plain <td>, while 2 writes <td colspan="2">; td_Start()
	 * passes 0.
	 */
	public void td_Start(int columnSpan) {
		
		indent(stringBuilder);
		
		if(columnSpan>0){
			stringBuilder.append("<td colspan=\"" + columnSpan + "\">\r\n");
		}else{
			stringBuilder.append("<td>\r\n");
		}			
		
		indentationDepth++;		
	}
	
	public void td_Start(int columnSpan, int width, int height) {
		
		indent(stringBuilder);
		
		if(columnSpan>0){
			stringBuilder.append("<td width=\""+width+"\" height=\""+height+"\" colspan=\"" + columnSpan + "\">\r\n");
		}else{
			stringBuilder.append("<td width=\""+width+"\" height=\""+height+"\">\r\n");
		}			
		
		indentationDepth++;		
	}
	
	public void td_Start(String htmlClass) {
		indent(stringBuilder);
		stringBuilder.append("<td class=\"" + htmlClass + "\">\r\n");
		indentationDepth += 1;
	}
	
	public void td_Start() {
		td_Start(0);
	}
	
	public void td_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</td>\r\n");
	}
	
	public void td(String text) {
		td(text, null, null, null, 0);
	}
	
	public void td(String text, int colSpan) {
		td(text, null, null, null, colSpan);
	}
	
	/**
	 * Writes a complete cell on one line, so unlike td_Start it leaves depth unchanged and needs
	 * no td_End; null attributes and a colSpan of 0 or less are left out.
	 */
	public void td(String text, String name, String tdClass, String style, int colSpan) {
		
		indent(stringBuilder);
		
		stringBuilder.append("<td");
		if(name!=null)
			stringBuilder.append(" name=\""+name+"\"");
		if(tdClass!=null)
			stringBuilder.append(" class=\""+tdClass+"\"");
		if(style!=null)
			stringBuilder.append(" style=\""+style+"\"");
		if(colSpan>0)
			stringBuilder.append(" colspan=\""+colSpan+"\"");
		stringBuilder.append(">" + text + "</td>\r\n");
	}
	
	public void textArea(String text) {
		stringBuilder.append("<textarea name=\"" + text + "\"></textarea>\r\n");
	}
	
	/**
	 * Unlike table_Start and tr_Start, depth rises before the tag is indented, so the opening tag
	 * itself sits one level deeper than the depth at the call.
	 */
	public void tHead_Start() {
		indentationDepth++;
		indent(stringBuilder);
		stringBuilder.append("<thead>\r\n");
	}
	
	public void tHead_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</thead>\r\n");
	}
	
	public void tBody_Start() {
		indentationDepth++;
		indent(stringBuilder);
		stringBuilder.append("<tbody>\r\n");
	}

	public void tBody_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</tbody>\r\n");
	}
	
	public void tFoot_Start() {
		indentationDepth++;
		indent(stringBuilder);
		stringBuilder.append("<tfoot>\r\n");
	}
	
	public void tFoot_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</tfoot>\r\n");
	}
	
	/**
	 * A null divStyle leaves out the style attribute; as in tHead_Start, depth is raised before
	 * indenting.
	 */
	public void div_Start(String divStyle) {
		indentationDepth++;
		indent(stringBuilder);
		stringBuilder.append("<div"
				+ (divStyle==null?"":(" style=\"" + divStyle + "\""))
				+ ">\r\n");
	}
	
	public void div_End() {
		indentationDepth--;
		indent(stringBuilder);
		stringBuilder.append("</div>\r\n");
	}	
	
	public void h1(String text) {
		stringBuilder.append("<h1>" + text + "</h1>");
	}
	
	/**
	 * Uses the locale named en_us.
	 */
	public String getString() throws Exception {
		return getString(es.getLocale("en_us"));
	}
	
	public String getString(String localeStr) throws Exception {
		
		LocaleBase locale = es.getLocale(localeStr);
	
		return getString(locale);
	}
	
	/**
	 * Only lines exactly equal to a placeholder are replaced; one with surrounding whitespace or
	 * other text is copied unchanged. Every output line, including the inserted body, ends with
	 * CRLF.
	 */
	public String getString(LocaleBase locale) {
		
		String templateLine;
		StringBuilder sb = new StringBuilder();
		try {
			
			// Copies the template, replacing the title and body placeholder lines
			while((templateLine = this.template.readLine())!=null) {
				
				switch(templateLine) {				
					case TEMPLATE_TITLE_PLACEHOLDER: sb.append(locale.SERVER_TITLE + "\r\n"); break;
					case TEMPLATE_BODY_PLACEHOLDER: sb.append(stringBuilder + "\r\n");break;
					default: sb.append(templateLine + "\r\n");
				}
				
			}
			
		} catch (IOException e) {
			
			// A read failure is printed, and the lines copied so far are still returned.
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
    /**
     * Writes indentation (tabs) to sb.
     * 
     * @param sb
     */
    private void indent(StringBuilder sb) {
    	
        // Writes one tab per depth level into the body buffer; a depth of zero or less writes
        // none.
        for(int i = 0; i < this.indentationDepth; i++) {
            stringBuilder.append("\t");
        }
    }
}
