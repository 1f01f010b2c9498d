<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" %>
<html>
<head><title>登录</title></head>
<body>
<form name="loginForm" onsubmit="return login();">
	帐号 <input name="username"><br>
	密码 <input name="password" type="password"><br>
	校验码 <input name="verifycode" size="4"> <img src="verifycode.jsp" onclick="this.src='verifycode.jsp?'+new Date().getTime()"><br>
	<input type="submit" value="登录"> <a href="register.jsp">注册</a> <a href="tryout.jsp">试用</a>
</form>
<script>
function login() {
	var f = document.loginForm, xhr = new XMLHttpRequest();
	xhr.open("POST", "servlet/LoginActionServlet", false);
	xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
	xhr.send("username=" + encodeURIComponent(f.username.value) + "&password=" + encodeURIComponent(f.password.value)
		+ "&verifycode=" + encodeURIComponent(f.verifycode.value));
	var r = eval("(" + xhr.responseText + ")");
	if (r.success) location.href = "main.jsp"; else { alert(r.error); document.images[0].src = "verifycode.jsp?" + new Date().getTime(); }
	return false;
}
</script>
</body>
</html>
