/*
 * Abstract servlet base that sends both GET and POST through processRequestImpl to the abstract
 * processRequest, so a subclass handles both methods in one place. Other HTTP methods keep
 * HttpServlet's default handling.
 */
package net.jalmetor.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.logging.Logger;
import net.jalmetor.logging.LoggerHelper;

public abstract class BaseServlet
extends HttpServlet {

    /** use serialVersionUID for interoperability */
    private final static long serialVersionUID = -1601335102374905406L;
    private static final Logger logger = LoggerHelper.getLogger(BaseServlet.class);

    /**
     * The constructor of the servlet.
     */
    public BaseServlet() {
        super();
    }

    protected void doGet(HttpServletRequest request,
             HttpServletResponse response) throws ServletException, IOException {
        processRequestImpl(request, response);
    }


    protected void doPost(HttpServletRequest request,
                          HttpServletResponse response)
    throws ServletException, IOException {
        processRequestImpl(request, response);
    }


    /**
     * Override point between the HTTP method handlers and processRequest, used to wrap every
     * request with shared work; an override that does not call processRequest skips the subclass
     * logic entirely.
     */
    protected void processRequestImpl(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException {
        processRequest(request, response);
    }

    abstract protected void processRequest(HttpServletRequest request, HttpServletResponse response)
    throws ServletException, IOException;
}
