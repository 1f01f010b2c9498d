<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>主页</title></head>
<body>
<%
	Object menu = session.getAttribute("MENU");
	if (menu == null) {
		response.sendRedirect("login.jsp");
		return;
	}
%>
<%=menu%>
<ul id="menu"></ul>
<script>
for (var i = 0; i < folders.length; i++) {
	var li = document.createElement("li");
	li.appendChild(document.createTextNode(folders[i]['name']));
	document.getElementById("menu").appendChild(li);
}
</script>
</body>
</html>
