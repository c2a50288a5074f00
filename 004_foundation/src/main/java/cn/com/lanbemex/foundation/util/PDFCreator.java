package cn.com.lanbemex.foundation.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Method;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.ExceptionUtil;
import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.fop.apps.Driver;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.InputHandler;
import org.apache.fop.configuration.ConfigurationReader;
import org.apache.fop.messaging.MessageHandler;
import org.xml.sax.InputSource;

/**
 * PDF文件创建
 */
public class PDFCreator
{

    private File configFile = null;

    /**
     * 创建PDF无参构造器
     */
    public PDFCreator() {
    }

    /**
     * 创建PDF文件
     * 
     * @param _configFile -
     *            PDF其他属性配置文件
     */
    public PDFCreator(File _configFile) {
        this.configFile = _configFile;
    }

    /**
     * 从fofile得到PDF
     * 
     * @param fofile
     * @return
     * @throws IOException
     * @throws FOPException
     */
    public byte[] createFromFO(File fofile) throws IOException, FOPException {
        InputStream in = null;
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        // The screen logger is set on a static handler, so concurrent calls overwrite each other's
        // logger.
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        // An unreadable configuration file is not fatal; the error is logged and FOP's defaults
        // are used.
        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // Failures from rendering reach the caller.
        try {
            driver.setOutputStream(out);
            in = new FileInputStream(fofile);
            try {
                driver.setInputSource(new InputSource(in));
                driver.run();
            } finally {
                // Closing in a finally keeps the FO file from staying open when rendering fails.
                in.close();
            }
        } finally {
            out.close();
        }

        // returns the rendered PDF
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * 从fofile生成PDF
     * 
     * @param fofile
     * @param pdfFile
     * @throws IOException
     * @throws FOPException
     */
    public void createFromFO(File fofile, File pdfFile) throws IOException, FOPException {
        InputStream in = null;
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        // The target file is created or truncated before rendering starts, so a failed run leaves
        // an empty or partial file.
        OutputStream out = new FileOutputStream(pdfFile);

        // As in the byte-array form, failures here reach the caller, and the output file is
        // closed on every path, even if it is left partial.
        try {
            driver.setOutputStream(out);
            in = new FileInputStream(fofile);
            try {
                driver.setInputSource(new InputSource(in));
                driver.run();
            } finally {
                in.close();
            }
        }

        finally {
            out.close();
        }
    }

    /**
     * helper method to generate the PDF from a bean
     * 
     * @param bean
     *            object to generate the data from
     * @param xsltFile
     *            XSLT file to use for generation
     * @return pdf file as byte[]
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public byte[] createFromObject(Object bean, File xsltFile) throws IOException, FOPException,
            TransformerException {
        byte[] result = null;
        try {
            // Marshal the bean object to XML
            Class[] argument = new Class[1];
            argument[0] = Class.forName("java.io.Writer");
            // The bean must have a public marshal(Writer) method; it writes the bean as XML, which
            // is then styled by the XSLT file.
            Method method = bean.getClass().getMethod("marshal", argument);
            StringWriter stringWriter = new StringWriter();
            Object[] arg = new Object[1];
            arg[0] = stringWriter;
            method.invoke(bean, arg);
            Reader returnReader = new StringReader(stringWriter.toString());
            // The XML is copied into a String first, so closing the writer does not affect the
            // reader that is passed on.
            stringWriter.close();

            // Now create the PDF using the XSLT file
            result = createFromXML(returnReader, xsltFile);
        } catch (Exception e) {
            System.err.println(ExceptionUtil.printStackTrace(e));
            // Any failure is passed on to the caller as a declared or unchecked exception.
            rethrow(e);
        }
        return result;
    }

    /**
     * helper method to generate the PDF from a bean
     * 
     * @param bean
     *            object to generate the data from
     * @param xsltFile
     *            XSLT file to use for generation
     * @param pdfFile
     *            PDF file to write
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public void createFromObject(Object bean, File xsltFile, File pdfFile) throws IOException,
            FOPException, TransformerException {
        try {
            // Marshal the bean object to XML
            Class[] argument = new Class[1];
            argument[0] = Class.forName("java.io.Writer");
            Method method = bean.getClass().getMethod("marshal", argument);
            StringWriter stringWriter = new StringWriter();
            Object[] arg = new Object[1];
            arg[0] = stringWriter;
            method.invoke(bean, arg);
            Reader returnReader = new StringReader(stringWriter.toString());
            stringWriter.close();

            // Now create the PDF using the XSLT file
            createFromXML(returnReader, xsltFile, pdfFile);
        } catch (Exception e) {
            System.err.println(ExceptionUtil.printStackTrace(e));
            rethrow(e);
        }
    }

    private static void rethrow(Exception e) throws IOException, FOPException,
            TransformerException {
        if (e instanceof IOException) throw (IOException) e;
        if (e instanceof FOPException) throw (FOPException) e;
        if (e instanceof TransformerException) throw (TransformerException) e;
        if (e instanceof RuntimeException) throw (RuntimeException) e;
        throw new TransformerException(e);
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xmlfile
     * @param xsltfile
     * @return
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public byte[] createFromXML(File xmlfile, File xsltfile) throws IOException, FOPException,
            TransformerException {
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            driver.setOutputStream(out);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));

            // The XSLT output goes straight into FOP's content handler as SAX events, so no FO
            // text is produced in between.
            transformer.transform(new StreamSource(xmlfile), new SAXResult(driver
                    .getContentHandler()));
        } finally {
            out.close();
        }

        // returns the rendered PDF
        byte[] result = out.toByteArray();
        out.close();
        return result;
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xmlfile
     * @param xsltfile
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public void createFromXML(File xmlfile, File xsltfile, File pdfFile) throws IOException,
            FOPException, TransformerException {
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        OutputStream out = new FileOutputStream(pdfFile);

        try {
            driver.setOutputStream(out);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(new StreamSource(xsltfile));
            transformer.transform(new StreamSource(xmlfile), new SAXResult(driver
                    .getContentHandler()));
        } finally {
            out.close();
        }
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xmlReader
     * @param xsltFile
     * @return
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public byte[] createFromXML(Reader xmlReader, File xsltFile) throws IOException, FOPException,
            TransformerException {
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The inner catch passes any Exception on to the caller; the reader is closed on every
        // path.
        try {
            try {
                driver.setOutputStream(out);
                TransformerFactory factory = TransformerFactory.newInstance();
                Transformer transformer = factory.newTransformer(new StreamSource(xsltFile));
                transformer.transform(new StreamSource(xmlReader), new SAXResult(driver
                        .getContentHandler()));
            } catch (Exception e) {
                System.err.println(ExceptionUtil.printStackTrace(e));
                rethrow(e);
            }
        } finally {
            xmlReader.close();
        }

        // The result holds the rendered document.
        byte[] result = out.toByteArray();

        // always close the reader to prevent any exceptions of a closed stream
        // which may happen somewhere else
        xmlReader.close();

        out.close();
        return result;
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xmlReader
     * @param xsltFile
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public void createFromXML(Reader xmlReader, File xsltFile, File pdfFile) throws IOException,
            FOPException, TransformerException {
        Driver driver = new Driver();

        // Setup Logger
        org.apache.avalon.framework.logger.Logger logger = new ConsoleLogger(
                ConsoleLogger.LEVEL_INFO);
        driver.setLogger(logger);
        MessageHandler.setScreenLogger(logger);

        // Setup Renderer (output)
        driver.setRenderer(Driver.RENDER_PDF);

        if (this.configFile != null) {
            ConfigurationReader configReader = new ConfigurationReader(
                    InputHandler.fileInputSource(this.configFile));
            try {
                configReader.start();
            } catch (FOPException e) {
                MessageHandler.errorln("Could not load user configuration file " + this.configFile
                        + " - error: " + e.getMessage());
                MessageHandler.errorln("using default values");
            }
        }

        OutputStream out = new FileOutputStream(pdfFile);

        try {
            driver.setOutputStream(out);
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer(new StreamSource(xsltFile));
            transformer.transform(new StreamSource(xmlReader), new SAXResult(driver
                    .getContentHandler()));
        } finally {
            // always close the reader to prevent any exceptions of a closed
            // stream
            // which may happen somewhere else
            xmlReader.close();
            // The reader is closed before the output stream; if that close throws, the output
            // stream is left open.
            out.close();
        }
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xml
     * @param xsltFile
     * @return
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public byte[] createFromXML(String xml, File xsltFile) throws IOException, FOPException,
            TransformerException {
        // Wraps the string in a reader so the Reader form does the work and closes it; a null xml
        // string fails here.
        return createFromXML(new StringReader(xml), xsltFile);
    }

    /**
     * Creates a PDF file from XML input and a XSLT stylesheet
     * 
     * @param xml
     * @param xsltFile
     * @throws IOException
     * @throws FOPException
     * @throws TransformerException
     */
    public void createFromXML(String xml, File xsltFile, File pdfFile) throws IOException,
            FOPException, TransformerException {
        createFromXML(new StringReader(xml), xsltFile, pdfFile);
    }
}
