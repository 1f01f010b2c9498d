<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.selnetor.license.LicenseProxy" %>
<html>
<head><title>注册</title></head>
<body>
<div id="promptinfo"><%=request.getAttribute("com.selnetor.helix.struts.promptinfo") == null ? "" : request.getAttribute("com.selnetor.helix.struts.promptinfo")%></div>
<form action="register.do" method="post">
	硬件码 <input name="hardnum" value="<%=LicenseProxy.getHardnum()%>" readonly><br>
	注册码 <input name="sn"><br>
	<input type="submit" value="注册">
</form>
</body>
</html>
