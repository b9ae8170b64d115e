package es.melretra.webservices;

/**
 * 
 * List of SOAP connection URLs.
 * 
 *
 */
public enum Connections {
	
	CUSTOMER_SOAP_ACTION("http://vendor.example/public/soap/wsmobile/"),
	CUSTOMER_NAMESPACE("http://vendor.example/public/schema/mobile"),
	CUSTOMER_URL("http://mobile-api.example/MobileMgmt.asmx"),
	
	CRM_SOAP_ACTION("http://vendor.example/soap/wscrm/"),
	CRM_NAMESPACE("http://vendor.example/schema/crmmgmt"),
	CRM_URL("http://wscrm.vendor.example/WsCrmServer.asmx");
	
	private String url; 
	
	private Connections(String url){
		this.url = url; 
	}
	
	
	/**
	 * A system property named after the constant, when set, points it at another address.
	 */
	public String getURL(){
		return System.getProperty(name(), this.url); 
	}

}
