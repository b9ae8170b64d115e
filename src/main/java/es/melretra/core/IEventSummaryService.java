/*
 * Declares per-user reads of event summaries, call details and invoice details, plus retrieval of
 * one invoice document as a binary object. Every call may throw IOException or
 * XmlPullParserException.
 */
package es.melretra.core;

import es.melretra.dto.CallDetailItemData;
import es.melretra.dto.EventSummaryData;
import es.melretra.dto.InvoiceBinaryDocument;
import es.melretra.dto.InvoiceDetailItemData;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

/**
 * All calls but getInvoiceFile take only userIdentifier. getEventSummaryList returns a single
 * EventSummaryData, while getHistoricEventSummary returns a list of them.
 */
public interface IEventSummaryService {
	
	EventSummaryData 				getEventSummaryList  (String userIdentifier) 	throws IOException, XmlPullParserException;

    InvoiceBinaryDocument           getInvoiceFile       (String invoiceId)         throws IOException, XmlPullParserException;
	
	/**
	 * Lists come back as concrete ArrayList types, so an implementation cannot return another List
	 * kind without changing this contract.
	 */
	ArrayList<CallDetailItemData> 	getCallDetailList    (String userIdentifier) 	throws IOException, XmlPullParserException;
	
	ArrayList<InvoiceDetailItemData>getInvoiceDetailList (String userIdentifier) 	throws IOException, XmlPullParserException;
	
	ArrayList<EventSummaryData> 	getHistoricEventSummary(String userIdentifier)  throws IOException, XmlPullParserException;
	
}
