<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"
	import="java.util.List,com.velvitix.database.mini.DBExecuter,com.velvitix.util.StrUtil,com.velvitix.util.WebUtil" %><%
	// the query key named by the parameter "key", run with the request's parameters: one page of rows and the pager
	WebUtil wu = new WebUtil(request);
	String key = wu.getParam("key");
	DBExecuter dbe = new DBExecuter();
	try {
		List list = dbe.getList(key, wu.hmparam, wu.getIntStartRow(), wu.PERROW);
		int total = dbe.getCount(key, wu.hmparam);
%><html>
<head><title><%= StrUtil.getEscapedStr(key) %></title></head>
<body>
<%= StrUtil.showList(list) %>
<%= wu.getPager(total) %>
</body>
</html><%
	} finally {
		dbe.close();
	}
%>
