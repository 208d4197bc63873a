/*
 * Checks the writers' exact output: HtmlWriter markup, with CRLF line ends and tab indents that
 * follow the nesting; TextWriter lines; and how JsonWriter serializes a MapEdge. HtmlWriter gets
 * the shared EncephalonServer singleton, and the locale passed to getString picks the page title,
 * "ENCEPHALON" for jp_jp and "Encephalon" for an unknown locale.
 */
package main.java.encephalon.writers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import main.java.encephalon.dto.MapEdge;
import main.java.encephalon.dto.MapVertex;
import main.java.encephalon.server.EncephalonServer;

import org.junit.Test;

public class WritersTest {

	@Test
	public void htmlWriterFillsTheTemplateWithTheLocaleTitle() throws Exception {
		// Calls append in order. The expected indents show the table one tab deep inside the form,
		// rows two deep and cells three deep, while the form and the submit input carry no tab.
		HtmlWriter writer = new HtmlWriter(0, EncephalonServer.getInstance());
		writer.form_Start("/send", "post");
		writer.table_Start("t", "id1", "sortable");
		writer.tr_Start();
		writer.td("cell", 2);
		writer.tr_End();
		writer.table_End();
		writer.submit();
		writer.form_End();
		writer.div_Start("color:red");
		writer.canvas("map", 100, 50, 0);
		writer.div_End();
		writer.script_Start();
		writer.initializeCanvasJS("map");
		writer.drawCanvasLine("map", 2f, "#FF0000", 1, 2, 3, 4);
		writer.script_End();

		// getString wraps the accumulated body in the doctype, a head holding the locale title,
		// and the body and html closing tags.
		String page = writer.getString("jp_jp");
		assertTrue(page, page.startsWith("<!DOCTYPE html>\r\n"));
		assertTrue(page, page.contains("<title>\r\nENCEPHALON\r\n</title>"));
		assertTrue(page, page.contains("<body>\r\n<form action=\"/send\" method=\"post\">\r\n"
				+ "\t<table name=\"t\" id=\"id1\" class=\"sortable\" style=\"overflow: visible\">\r\n"
				+ "\t\t<tr>\r\n\t\t\t<td colspan=\"2\">cell</td>\r\n\t\t</tr>\r\n\t</table>\r\n"
				+ "<input type=\"submit\" value=\"submit\" />\r\n</form>\r\n\t<div style=\"color:red\">\r\n<canvas id=\"map\""));
		assertTrue(page, page.contains("<script>\r\nvar ctx = document.getElementById(\"map\").getContext(\"2d\");\r\n"));
		assertTrue(page, page.contains("ctx.moveTo(1,2);ctx.lineTo(3,4);ctx.strokeStyle=\"#FF0000\";"));
		assertTrue(page, page.endsWith("</script>\r\n\r\n</body>\r\n</html>\r\n"));
		assertTrue(new HtmlWriter(0, EncephalonServer.getInstance()).getString("xx").contains("<title>\r\nEncephalon\r\n</title>"));
	}

	@Test
	public void textWriterWritesLines() {
		TextWriter writer = new TextWriter();
		// The second argument has no visible effect on the output: both lines come out flush left,
		// each ending in CRLF.
		writer.writeln("one", 1);
		writer.writeln("two", 0);
		assertEquals("one\r\ntwo\r\n", writer.getString());
	}

	@Test
	public void jsonWriterLeavesOutTheTransientInputList() throws Exception {
		// The vertices at (0,0) and (3,4) give a distance of 5.0 and an expected longitude of 1.5,
		// halfway between 0 and 3. Vertices appear as their ids [1,2], and the road type appears
		// by name. The weight input just added must not appear in the JSON.
		MapEdge edge = new MapEdge(7, new MapVertex(0, 0, 1), new MapVertex(3, 4, 2), MapEdge.RoadTypes.primary);
		edge.addWeightInput(1, 2, 3);
		String json = new JsonWriter(edge).toString();
		assertTrue(json, json.contains("\"id\":7") && json.contains("\"distance\":5.0") && json.contains("\"vertices\":[1,2]")
				&& json.contains("\"mode\":\"primary\"") && json.contains("\"longitude\":1.5"));
		assertFalse(json, json.contains("inputList"));
	}
}
