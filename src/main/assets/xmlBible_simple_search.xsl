<?xml version="1.0" encoding="ISO-8859-1"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html" encoding="UTF-8"/>
<xsl:template match="/">
<html><body><style>#MYSTYLESHEET#</style>
<xsl:for-each select="//BIBLEBOOK"><p class="verse"><b><xsl:value-of select="@bname"/><xsl:text> </xsl:text><xsl:value-of select="CHAPTER/@cnumber"/>:<xsl:value-of select="CHAPTER/VERS/@vnumber"/></b><xsl:text> </xsl:text><xsl:value-of select="CHAPTER/VERS"/></p></xsl:for-each>
</body></html>
</xsl:template>
</xsl:stylesheet>
