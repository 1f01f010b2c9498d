<%@ page contentType="text/html; charset=GBK" %>
<%@ taglib uri="http://jakarta.apache.org/struts/tags-tiles" prefix="tiles" %>
<html>
<head>
<title><tiles:getAsString name="title"/></title>
<script src="<%=request.getContextPath()%>/ext/adapter/ext/ext-base.js"></script>
<script src="<%=request.getContextPath()%>/ext/ext-all.js"></script>
</head>
<body>
<tiles:insert attribute="body"/>
</body>
</html>
