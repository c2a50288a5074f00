/*
 * Runs PDFCreator conversions on fixed local paths, printing progress to standard output. The two
 * instance methods transform an XML file with an XSLT file straight into a PDF file. main and test
 * instead read the XML into a string, pass it through a StringReader and write the returned bytes
 * to a file themselves. PDFServlet calls test, which catches and prints every exception so that
 * the servlet goes on with its own branches.
 */
package cn.com.lanbemex.foundation.web;

import cn.com.lanbemex.foundation.util.FileUtil;
import cn.com.lanbemex.foundation.util.PDFCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.StringReader;

import org.apache.avalon.framework.ExceptionUtil;

public class Testor {
  public void createFromFile() {
    try {
      System.out.println("FOP FOToPDF\n");
      System.out.println("Preparing...");

      File xmlfile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/DZSBB.xml");
      File xsltfile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/DZSBB.xsl");

      File pdffile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/DZSBB1.pdf");

      System.out.println("Input: xml (" + xmlfile + ")");
      System.out.println("Input: XSLT (" + xsltfile + ")");

      System.out.println("Output: PDF (" + pdffile + ")");
      System.out.println();

      System.out.println("Transforming...");

      // The config name is relative, so it resolves against the process working directory.
      PDFCreator pc= new PDFCreator(new File("userConfig.xml"));
      pc.createFromXML(xmlfile, xsltfile,pdffile);

      System.out.println("Success!");
    } catch (Exception e) {
      System.err.println(ExceptionUtil.printStackTrace(e));
      // Any failure here ends the whole JVM with status -1, while createZzssbF2Pdf only prints the
      // trace.
      System.exit(-1);
    }
  }
  public void createZzssbF2Pdf() {
	    	    try {
	    	      System.out.println("FOP FOToPDF\n");
	    	      System.out.println("Preparing...");

	    	      File xmlfile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/pbjhjg.xml");
	    	      File xsltfile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/ZzssbF2.xsl");

	    	      File pdffile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/zzssbF2.pdf");

	    	      System.out.println("Input: xml (" + xmlfile + ")");
	    	      System.out.println("Input: XSLT (" + xsltfile + ")");

	    	      System.out.println("Output: PDF (" + pdffile + ")");
	    	      System.out.println();

	    	      System.out.println("Transforming...");

	    	      PDFCreator pc= new PDFCreator(new File("userConfig.xml"));
	    	      pc.createFromXML(xmlfile, xsltfile,pdffile);

	    	      System.out.println("Success!");
	    	    } catch (Exception e) {
	    	      System.err.println(ExceptionUtil.printStackTrace(e));
	    	    }
	    	  }
  /**
   * Nothing is caught here, so any exception leaves main.
   */
  public static void main(String args[]) throws Exception {
    PDFCreator pc= new PDFCreator(new File("E:/project/etax0626/RevenueWebApp/resource/userConfig.xml"));

    String pbjhjgXmlStr= FileUtil.readFile("E:/WUTemp/vss/unicPDF/pbjhjg/pbjhjg.xml");
    File pbjhjgXsltFile = new File("E:/WUTemp/vss/unicPDF/pbjhjg/pbjhjg.xsl");

    // This overload returns the PDF as bytes instead of writing a file, so the caller writes them
    // itself.
    byte[] pdfbs=pc.createFromXML(new StringReader(pbjhjgXmlStr),pbjhjgXsltFile);

    System.out.println("success");

    FileOutputStream fout = new FileOutputStream("d:/test.pdf");

    fout.write(pdfbs);
    fout.close();

  }
  /**
   * The catch below keeps exceptions inside this method, so the calling servlet request continues.
   */
  public static void test() {
     try{
   PDFCreator pc= new PDFCreator(new File("e:/userConfig1.xml"));
   
   String zzssbF2XmlStr= FileUtil.readFile("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/ZzssbF2_example.xml");
   File zzssbF2XsltFile = new File("E:/WUTemp/vss/unicPDF/zzssbF2Pdf/ZzssbF2.xsl");
  
   byte[] pdfbs=pc.createFromXML(new StringReader(zzssbF2XmlStr),zzssbF2XsltFile);
   
   System.out.println("success");
   
   // Each run overwrites the same output file.
   FileOutputStream fout = new FileOutputStream("d:/test.pdf");
   
   fout.write(pdfbs);
   fout.close();
     }
     catch (Exception ex)
     {
         ex.printStackTrace();
         
     }
 }
}
