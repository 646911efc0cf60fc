<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html><head><title>##bookTextName##</title><style>#MYSTYLESHEET#</style></head>
<body><h2>##bookTextName##</h2>
<xsl:for-each select="//CHAPTER"><h3>Chapter <xsl:value-of select="@cnumber"/></h3>
<xsl:for-each select="VERS"><p class="verse"><span class="vnum"><xsl:value-of select="@vnumber"/></span><xsl:text> </xsl:text><xsl:value-of select="."/></p></xsl:for-each></xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
