// Stand-in for the operator's customer SOAP service, written for this project: writes the one-page
// PDF that GetInvoiceFile returns (Helvetica text, hand-written objects and cross-reference table).
package operator;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class InvoicePdf {

	private InvoicePdf() {
	}

	/** An A4 page showing the lines top down, the first one as a title. */
	static byte[] build(List<String> lines) {
		StringBuilder text = new StringBuilder("BT\n/F1 18 Tf\n60 770 Td\n");
		for (int i = 0; i < lines.size(); i++) {
			if (i == 1)
				text.append("/F1 12 Tf\n0 -12 Td\n");
			if (i > 0)
				text.append("0 -20 Td\n");
			text.append('(').append(literal(lines.get(i))).append(") Tj\n");
		}
		text.append("ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		write(out, "%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
		int[] offsets = new int[objects.length];
		for (int i = 0; i < objects.length; i++) {
			offsets[i] = out.size();
			write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
		}
		int xref = out.size();
		StringBuilder table = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for (int offset : offsets)
			table.append(String.format("%010d 00000 n \n", offset));
		table.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
		write(out, table.toString());
		return out.toByteArray();
	}

	/** Escapes a PDF string literal; characters outside Latin-1 become '?'. */
	private static String literal(String s) {
		StringBuilder sb = new StringBuilder();
		for (char ch : s.toCharArray()) {
			if (ch == '(' || ch == ')' || ch == '\\')
				sb.append('\\');
			sb.append(ch > 0xFF ? '?' : ch);
		}
		return sb.toString();
	}

	private static void write(ByteArrayOutputStream out, String s) {
		byte[] bytes = s.getBytes(StandardCharsets.ISO_8859_1);
		out.write(bytes, 0, bytes.length);
	}
}
