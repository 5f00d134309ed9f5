<%@ page contentType="text/html; charset=UTF-8" %>
<%!
	/** the text of a request parameter, safe inside HTML */
	String param(HttpServletRequest request, String name) {
		String value = request.getParameter(name);
		if (value == null) return "";
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
%>
<html>
<head><title>proiectTomcat</title></head>
<body>
<% if ("indexReport".equals(request.getParameter("menu"))) { %>
<h1>Index report</h1>
<table>
<tr><td>Index</td><td><%= param(request, "name") %></td></tr>
<tr><td>Number</td><td><%= param(request, "index") %></td></tr>
<tr><td>Documents</td><td><%= param(request, "docCount") %></td></tr>
<tr><td>Duration (s)</td><td><%= param(request, "duration") %></td></tr>
<tr><td>Message</td><td><%= param(request, "msg") %></td></tr>
</table>
<% } else { %>
<h1>proiectTomcat</h1>
<p>IndexingServlet, Erase, UnErase and StringOAIIndexingServlet: see the README.</p>
<% } %>
</body>
</html>
