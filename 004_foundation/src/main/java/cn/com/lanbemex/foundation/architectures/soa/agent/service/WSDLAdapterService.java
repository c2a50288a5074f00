/*
 * Sends a caller-supplied SOAP envelope as UTF-8 XML to a given URL over a URLConnection, and
 * stores the reply, decoded as UTF-8, under "SOAPResponseMessage". SOAPUrl and SOAPRequestMessage
 * are required, and SOAPAction is optional. Any failure, such as a malformed URL or an I/O error
 * while writing or reading, is reported through setError along with the URL.
 */
package cn.com.lanbemex.foundation.architectures.soa.agent.service;

import cn.com.lanbemex.foundation.architectures.soa.agent.BaseServiceVO;
import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.StringUtil;
import cn.com.lanbemex.foundation.util.SysUtil;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class WSDLAdapterService extends BaseService {

    public void doSOAP(BaseServiceVO serviceVO){


        String serverUrl =(String)serviceVO.getRequestParameter("SOAPUrl");
        if(StringUtil.isNullString(serverUrl)){
            serviceVO.setError("SOAPUrl参数不能为空!");
            return;
        }
        String message =(String)serviceVO.getRequestParameter("SOAPRequestMessage");
        if(StringUtil.isNullString(message)){
            serviceVO.setError("SOAPRequestMessage参数不能为空!");
            return;
        }

        String soapAction = (String)serviceVO.getRequestParameter("SOAPAction");

        // With no action given, the header is sent as two double-quote characters, a quoted empty
        // value, rather than left out.
        if(StringUtil.isNullString(soapAction))
            soapAction = "\"\"";

        try {
            URL url = new URL(serverUrl );

            URLConnection con = url.openConnection();

            con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            con.setRequestProperty("SOAPAction", soapAction );//SOAPAction里面写相应WebService方法的路径
            // Enabling output makes an HTTP connection send the envelope as a POST body.
            con.setDoOutput(true);
            con.setUseCaches(false);

            OutputStream outs = con.getOutputStream();


            outs.write(message.getBytes("UTF-8"));
            // The request body must be fully written and closed before getInputStream, which sends
            // it and waits for the reply. For HTTP, an error status such as a fault returned with
            // 500 makes getInputStream throw, so the call ends in the catch block.
            outs.close();

            InputStream in = con.getInputStream();
            byte[] result = SysUtil.readFromStream(in);
            serviceVO.setResponseObject("SOAPResponseMessage",new String(result, "UTF-8"));
        } catch (Exception ex) {
            log.error(ex);
            ex.printStackTrace();
            serviceVO.setError("调用SOAP["+serverUrl+"]失败:"+ex.getMessage());
        }


    }

    public static void main(String args[]){
        BaseServiceVO serviceVO = new BaseServiceVO();
        serviceVO.setRequestObject("SOAPUrl","http://www.webservicex.net/globalweather.asmx?WSDL");
        serviceVO.setRequestObject("SOAPAction","http://www.webserviceX.NET/GetCitiesByCountry");
        serviceVO.setRequestObject("SOAPRequestMessage",FileUtil.readFile("c:/weather.xml"));

        WSDLAdapterService adapter = new WSDLAdapterService();
        adapter.doSOAP(serviceVO);

        System.out.println(serviceVO.getResponseParameter("SOAPResponseMessage"));
    }

}
