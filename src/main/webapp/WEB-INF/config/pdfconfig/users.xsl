<?xml version="1.0" encoding="UTF-8"?>
<!-- PDFServlet的xslt(请求属性xslt=users.xsl):把logic user_query的结果XML(RESULTSET/ROW)转成XSL-FO,由FOP生成PDF -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" xmlns:fo="http://www.w3.org/1999/XSL/Format">
  <xsl:template match="/RESULTSET">
    <fo:root>
      <fo:layout-master-set>
        <fo:simple-page-master master-name="A4" page-height="29.7cm" page-width="21cm" margin="2cm">
          <fo:region-body/>
        </fo:simple-page-master>
      </fo:layout-master-set>
      <fo:page-sequence master-reference="A4">
        <fo:flow flow-name="xsl-region-body">
          <fo:block font-size="16pt" space-after="0.5cm">users: <xsl:value-of select="@total"/></fo:block>
          <fo:table table-layout="fixed">
            <fo:table-column column-width="4cm"/>
            <fo:table-column column-width="6cm"/>
            <fo:table-column column-width="3cm"/>
            <fo:table-body>
              <fo:table-row font-weight="bold">
                <fo:table-cell><fo:block>ID</fo:block></fo:table-cell>
                <fo:table-cell><fo:block>NAME</fo:block></fo:table-cell>
                <fo:table-cell><fo:block>AGE</fo:block></fo:table-cell>
              </fo:table-row>
              <xsl:for-each select="ROW">
                <fo:table-row>
                  <fo:table-cell><fo:block><xsl:value-of select="@ID"/></fo:block></fo:table-cell>
                  <fo:table-cell><fo:block><xsl:value-of select="@NAME"/></fo:block></fo:table-cell>
                  <fo:table-cell><fo:block><xsl:value-of select="@AGE"/></fo:block></fo:table-cell>
                </fo:table-row>
              </xsl:for-each>
            </fo:table-body>
          </fo:table>
        </fo:flow>
      </fo:page-sequence>
    </fo:root>
  </xsl:template>
</xsl:stylesheet>
