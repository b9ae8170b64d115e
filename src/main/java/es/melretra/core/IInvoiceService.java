package es.melretra.core;

/**
 * Both methods take no arguments and return nothing.
 */
public interface IInvoiceService {
	
	void getInvoiceList();
	
	void getInvoiceFile();

}
