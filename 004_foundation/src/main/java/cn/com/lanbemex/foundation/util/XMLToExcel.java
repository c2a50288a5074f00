/*
 * Fills an Excel template from an XML file using JExcelAPI and DOM. A first pass copies the
 * template to the output file and writes row_1/col values into existing label cells. The workbook
 * is then saved, reopened and copied onto itself for a second pass that protects the sheet and
 * expands each for_row block, inserting new formatted rows. Row and column positions come from num
 * attributes, and text is re-decoded as GB2312 before writing.
 */
package cn.com.lanbemex.foundation.util;

import java.io.File;

import jxl.CellType;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLToExcel.java
 * 
 * 类说明:将指定的xml文件按模板转化成excle
 */
public class XMLToExcel {

	/**
	 * 方法说明：生成Excle文件
	 * 
	 * @param inputFileName
	 *            模板文件
	 * @param outputFileName
	 *            需要生成Excle文件
	 * @param xmlFileName
	 *            指定模板下的xml文件
	 * @return boolean
	 */
	public static boolean ToExcle(String inputFileName, String outputFileName,
			String xmlFileName) {
		// Each missing argument prints a message and returns false before any file is opened.
		if (inputFileName == null) {
			System.out.println("\u6a21\u677f\u6587\u4ef6\u4e0d\u80fd\u4e3a\u7a7a");
			return false;
		}
		if (outputFileName == null) {
			System.out.println("\u5b58\u653e\u6587\u4ef6\u6587\u4ef6\u4e0d\u80fd\u4e3a\u7a7a");
			return false;
		}
		if (xmlFileName == null) {
			System.out.println("XML\u6587\u4ef6\u4e0d\u80fd\u4e3a\u7a7a");
			return false;
		}
		int writeRow = 0;
		try {
			Workbook out = null;
			try {
				out = Workbook.getWorkbook(new File(inputFileName));
			} catch (Exception e) {
				System.out.println(e);
			}
		} catch (Exception e1) {
			return false;
		}
		try {
			Workbook wb = Workbook.getWorkbook(new File(inputFileName));
			// The output starts as a writable copy of the template, so its formatting and existing
			// cells carry over.
			WritableWorkbook book = Workbook.createWorkbook(
					new File(outputFileName), wb);
			WritableSheet sheet = book.getSheet(0);
			Document doc = XmlUtil.getDocument(xmlFileName);
			NodeList rows = doc.getElementsByTagName("row_1");
			for (int i = 0; i < rows.getLength(); i++) {
				Element currenElement = (Element) rows.item(i);
				// Attributes are parsed as doubles and truncated, so num="3.0" and num="3" both
				// give index 3.
				int rowNumber = (int) java.lang.Double
						.parseDouble(currenElement.getAttribute("num"));
				NodeList nodeList = currenElement.getElementsByTagName("col");
				for (int j = 0; j < nodeList.getLength(); j++) {
					Element currentElement = (Element) nodeList.item(j);
					int cellNumber = (int) java.lang.Double
							.parseDouble(currentElement.getAttribute("num"));
					String cellString = "";
					Node node = null;
					try {
						node = nodeList.item(j).getFirstChild();
						String value = node.getNodeValue();
						cellString = value;
						if (value != null) {
							// The text's characters are taken as ISO-8859-1 bytes and decoded as
							// GB2312.
							cellString = new String(value.getBytes("ISO8859-1"),
									"gb2312");
						}
						Label lbl;
						WritableCell cell = sheet.getWritableCell(cellNumber,
								rowNumber);
						// Only cells that already hold a label in the template are changed; other
						// cell types are left as they are.
						if (cell.getType() == CellType.LABEL) {
							lbl = (Label) cell;
							lbl.setString(cellString);
						}
					} catch (Exception e) {
						// A failing cell, such as a col with no child node, returns false before
						// the workbook is written.
						System.out.println(e);
						return false;
					}
				}
			}
			// The first copy must be written and closed before the second pass reads it back from
			// the output file.
			book.write();
			book.close();
			wb.close();
			// Reopen the output: protect the sheet and fill the repeated rows
			Workbook wb2 = Workbook.getWorkbook(new File(outputFileName));
			WritableWorkbook book2 = Workbook.createWorkbook(new File(
					outputFileName), wb2);
			WritableSheet sheet2 = book2.getSheet(0);
			// Protects the first sheet with a fixed password.
			sheet2.getSettings().setProtected(true);
			sheet2.getSettings().setPassword("SHEET_PASSWORD");
			int forRowNumber = 0;
			NodeList forloop = doc.getElementsByTagName("for_row");
			for (int i = 0; i < forloop.getLength(); i++) {
				// Shifts this block's row numbers by the rows inserted in earlier blocks.
				// forRowNumber counts every row seen so far, and i subtracts one start row per
				// block, because that row is filled in place rather than inserted. For example, if
				// block 0 had three rows, block 1 gets forCounter 3-1 = 2.
				int forCounter = forRowNumber - i;
				Element currenElement = (Element) forloop.item(i);
				int startRowNumber = (int) java.lang.Double
						.parseDouble(currenElement.getAttribute("start_row"))
						+ forCounter;
				NodeList rows2 = currenElement.getElementsByTagName("row");
				for (int j = 0; j < rows2.getLength(); j++) {
					forRowNumber++;
					Element currenElement2 = (Element) rows2.item(j);
					int rowNumber2 = (int) java.lang.Double
							.parseDouble(currenElement2.getAttribute("num"))
							+ forCounter;
					// Rows other than the start row are inserted, pushing existing rows down, and
					// receive new labels; the start row reuses the template's existing labels.
					if (startRowNumber != rowNumber2) {
						sheet2.insertRow(rowNumber2);
					}
					NodeList nodeList2 = currenElement2
							.getElementsByTagName("col");
					for (int k = 0; k < nodeList2.getLength(); k++) {
						Element currentElement2 = (Element) nodeList2.item(k);
						int cellNumber2 = (int) java.lang.Double
								.parseDouble(currentElement2
										.getAttribute("num"));
						String cellString2 = "";
						Node node2 = null;
						node2 = nodeList2.item(k).getFirstChild();
						String value2 = node2.getNodeValue();
						cellString2 = value2;
						if (value2 != null) {
							cellString2 = new String(
									value2.getBytes("ISO8859-1"), "gb2312");
						}
						Label lbl2;
						if (startRowNumber == rowNumber2) {
							try {
								WritableCell cell2 = sheet2.getWritableCell(
										cellNumber2, startRowNumber);
								if (cell2.getType() == CellType.LABEL) {
									lbl2 = (Label) cell2;
									lbl2.setString(cellString2);
								}
							} catch (Exception e) {
								System.out.println(e);
								return false;
							}
						} else {
							// Each new cell gets Arial 9, thin borders on all sides, centred text
							// and locked status, which takes effect under the sheet protection set
							// above.
							WritableFont font = new WritableFont(
									WritableFont.ARIAL, 9);
							WritableCellFormat format = new WritableCellFormat(
									font);
							format.setBorder(Border.ALL, BorderLineStyle.THIN);
							format.setLocked(true);
							format.setAlignment(Alignment.CENTRE);
							sheet2.addCell(new Label(cellNumber2, rowNumber2,
									cellString2, format));
						}
					}
				}
			}
			book2.write();
			book2.close();
			wb2.close();
			return true;
		} catch (Exception e1) {
			return false;
		}
	}

}
