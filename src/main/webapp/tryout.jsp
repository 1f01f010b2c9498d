<%@ page contentType="text/html; charset=GBK" pageEncoding="UTF-8" import="com.selnetor.license.LicenseProxy" %>
<html>
<head><title>试用</title></head>
<body>
<div id="promptinfo"><%=request.getAttribute("com.selnetor.helix.struts.promptinfo") == null ? "" : request.getAttribute("com.selnetor.helix.struts.promptinfo")%></div>
<form action="tryout.do" method="post">
	硬件码 <input name="hardnum" value="<%=LicenseProxy.getHardnum()%>" readonly><br>
	试用码 <input name="tryoutsn"><br>
	<input type="submit" value="试用">
</form>
</body>
</html>
