package net.jalmetor.servlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.jalmetor.lang.ExceptionPropagator;
import net.jalmetor.net.EmailMessage;
import net.jalmetor.net.SmtpConfig;

/**
 * Servlet which writes all request parameters into the body of an email,
 * redirects to the configured return url and sends the email. Sender,
 * recipient, subject, smtp server and return url come from the init parameters.
 */
public class EmailFormServlet extends HttpServlet {
    /** must use serialVersionUID for interoperability */
    private final static long serialVersionUID = 6078360855816294974L;
    
    private String from_;
    private String to_;
    private String subject_;
    private String returnUrl_;


    private SmtpConfig smtpConfig_ = new SmtpConfig(); 


    /**
     * Constructor of the object.
     */
    public EmailFormServlet() {
        super();
    }


    /**
     * Initialization of the servlet. <br>
     *
     * @throws ServletException if an error occure
     */
    public void init() throws ServletException {
        from_ = getInitParameter("from");
        subject_ = getInitParameter("subject");
        to_ = getInitParameter("to");
        smtpConfig_.setServer ( getInitParameter("smtp") );
        returnUrl_ = getInitParameter( "return-url" );

    }


    /**
     * The doGet method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to get.
     *
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        serviceRequest(request, response);
    }


    /**
     * The doPost method of the servlet. <br>
     *
     * This method is called when a form has its tag value method equals to post.
     *
     * @param request the request send by the client to the server
     * @param response the response send by the server to the client
     * @throws ServletException if an error occurred
     * @throws IOException if an error occurred
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        serviceRequest(request, response);
    }


    /**
     * Destruction of the servlet. <br>
     */
    public void destroy() {
    }


    @SuppressWarnings("unchecked")
    void serviceRequest(HttpServletRequest request, HttpServletResponse response) {
        try {
            EmailMessage emailMessage = new EmailMessage();
            emailMessage.setFrom ( from_ );
            emailMessage.addTo ( to_ );
            emailMessage.setSubject ( subject_ );

            final StringWriter sw = new StringWriter();
            final PrintWriter pw = new PrintWriter( sw, false);

            // Sorted so the email body lists parameters in the same order every time.
            TreeSet<String> names = new TreeSet<String>();
            Enumeration<String> e = request.getParameterNames();
            while (e.hasMoreElements() ) {
                names.add( e.nextElement() );
            }


            for (String name : names)  {
                String[] values = request.getParameterValues(name);
                String unprefixedName = removePrefix(name);
                // One value is written as "name=value". Several values are written as "name[0]=a",
                // "name[1]=b", and so on.
                if (values == null) {
                    pw.println( unprefixedName + "=<null>");
                } else if (values.length == 1) {
                    pw.println( unprefixedName + "=" + values[0]);
                } else { //length > 1
                    for (int i = 0; i < values.length; i++) {
                        pw.println( unprefixedName + "[" + i + "]="+values[i]);
                    }
                }
            }
            // Closing flushes the PrintWriter so the StringWriter holds every line before the body
            // is read.
            pw.close();
            emailMessage.setBody ( sw.toString() );
            // The redirect is issued before sending, so the client is redirected before the email
            // goes out. A send failure surfaces as an exception after the response is already
            // committed.
            response.sendRedirect( returnUrl_ );
            emailMessage.setSmtpConfig ( smtpConfig_ );
            
            emailMessage.send();
        } catch (IOException e) {
            throw ExceptionPropagator.wrap(e);
        }
    }


    /*
     * strip a numeric prefix such as "0." from a parameter name
     */
    String removePrefix(String name) {
        // Leading digits are skipped, then one '.' is removed along with them. "0.email" and
        // "12.email" give "email". "email" and "12" are unchanged. ".email" also gives "email".
        int i = 0;
        for (; i < name.length(); i++)
            if (! Character.isDigit( name.charAt(i) ) )
                break;
        if (i < name.length() && name.charAt(i) == '.')
            return name.substring(i+1);
        else
            return name;
    }
    
}
