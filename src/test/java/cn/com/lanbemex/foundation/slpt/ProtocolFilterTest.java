package cn.com.lanbemex.foundation.slpt;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

import cn.com.lanbemex.foundation.web.WebFakes;

/** ProtocolFilter as web.xml declares it sends each SLPT request to its servlet by the TaxId header. */
public class ProtocolFilterTest {

    private static List<String> route(Filter f, String taxId) throws Exception {
        List<String> forwarded = new ArrayList<>();
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getLoader(), new Class[]{HttpServletRequest.class}, (p, m, a) -> {
            if (m.getName().equals("getHeader")) return "TaxId".equals(a[0]) ? taxId : null;
            if (m.getName().equals("getRequestDispatcher"))
                return Proxy.newProxyInstance(getLoader(), new Class[]{RequestDispatcher.class}, (p2, m2, a2) -> forwarded.add((String) a[0]) ? null : null);
            return null;
        });
        f.doFilter(req, WebFakes.response(new WebFakes.Answer()), null);
        return forwarded;
    }

    private static ClassLoader getLoader() { return ProtocolFilterTest.class.getClassLoader(); }

    @Test(timeout = 10000)
    public void forwardsByTaxId() throws Exception {
        Filter f = WebFakes.filter("ProtocolFilter");
        assertEquals("[/businessServlet]", route(f, null).toString());
        assertEquals("[/businessServlet]", route(f, " ").toString());
        assertEquals("[/businessServletMIME]", route(f, "06").toString());
    }
}
