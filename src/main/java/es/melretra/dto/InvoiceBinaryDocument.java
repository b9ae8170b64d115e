/*
 * Plain holder pairing an invoice document's file name with its raw bytes; both start null and are
 * stored and returned as given.
 */
package es.melretra.dto;

/**
 * Documento binario de una factura
 */
public class InvoiceBinaryDocument
{
    String fileName = null;
    byte[] content = null;

    public void setFileName(String value)
    {
        fileName = value;
    }

    public String getFileName()
    {
        return fileName;
    }

    public void setContent(byte[] value)
    {
        content = value;
    }

    public byte[] getContent()
    {
        return content;
    }
}
