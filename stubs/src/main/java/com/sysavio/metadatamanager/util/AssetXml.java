/* Stand-in for the metadata manager's package binding: reads an asset package from, and writes it as, a small
 * XML form of this stand-in's own:
 * <assetPackages><asset type="TITLE" ttvId="t1"><field name="Asset_ID">A1</field><asset type="MOVIE">...
 * </asset></asset></assetPackages> (ttvId optional; one package asset under the root). */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class AssetXml {
    /** The root element, the MSTV2 handler's rootElementName. */
    public static final String ROOT = "assetPackages";

    private AssetXml() {
    }

    public static Asset read(String path) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path))
                .getDocumentElement();
        if (!ROOT.equals(root.getTagName())) {
            throw new IllegalArgumentException(path + ": the root element is not " + ROOT);
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "asset".equals(n.getNodeName())) {
                return toAsset((Element) n);
            }
        }
        throw new IllegalArgumentException(path + ": no asset under " + ROOT);
    }

    private static Asset toAsset(Element e) {
        Asset asset = new Asset(e.getAttribute("type"), e.hasAttribute("ttvId") ? e.getAttribute("ttvId") : null);
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if ("field".equals(n.getNodeName())) {
                asset.addField(new Field(((Element) n).getAttribute("name"), n.getTextContent()));
            } else if ("asset".equals(n.getNodeName())) {
                asset.addChild(toAsset((Element) n));
            }
        }
        return asset;
    }

    public static String write(Asset asset) {
        StringBuilder sb = new StringBuilder("<" + ROOT + ">\n");
        append(sb, asset, "  ");
        return sb.append("</" + ROOT + ">\n").toString();
    }

    private static void append(StringBuilder sb, Asset asset, String indent) {
        sb.append(indent).append("<asset type=\"").append(escape(asset.getType())).append('"');
        if (asset.getTTVId() != null) {
            sb.append(" ttvId=\"").append(escape(asset.getTTVId())).append('"');
        }
        sb.append(">\n");
        for (Field f : asset.getFields()) {
            sb.append(indent).append("  <field name=\"").append(escape(f.getName())).append("\">")
                    .append(escape(f.getValue())).append("</field>\n");
        }
        for (Asset child : asset.getImmediateChildren()) {
            append(sb, child, indent + "  ");
        }
        sb.append(indent).append("</asset>\n");
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
