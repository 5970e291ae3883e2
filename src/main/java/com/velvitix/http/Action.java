package com.velvitix.http;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;

public class Action extends HttpServlet {
	private static final long serialVersionUID = 459666968514132944L;

	public static void main(String[] args) {
	}
	/**
	 * Every request, whatever its HTTP method, is forwarded unchanged to /velvitix/action.jsp, and
	 * nothing is written to the response here.
	 */
	public void service(ServletRequest req, ServletResponse res)
		throws ServletException, IOException {
		getServletContext().getRequestDispatcher("/velvitix/action.jsp").forward(req, res);
 
        
}}
