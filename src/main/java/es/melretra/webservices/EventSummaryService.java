package es.melretra.webservices;

import es.melretra.core.IEventSummaryService;
import es.melretra.dto.CallDetailItemData;
import es.melretra.dto.EventSummaryData;
import es.melretra.dto.EventSummaryItemData;
import es.melretra.dto.InvoiceBinaryDocument;
import es.melretra.dto.InvoiceDetailItemData;
import es.melretra.utils.DateFunctions;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import org.kobjects.base64.Base64;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Each method builds one SOAP request against the customer service endpoint and maps the returned
 * SoapObjects onto DTOs.
 */
public class EventSummaryService implements IEventSummaryService {

    /**
     * Asks for event summaries of the given msisdn from about five months back up to the end of
     * the previous month. Returns one entry per response element.
     */
    @Override
    public ArrayList<EventSummaryData> getHistoricEventSummary(String msisdn) throws IOException, XmlPullParserException {
        //	SOAP action name
        String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindHistoricEventSummary";

		/* Connection configuration */
        SOAP soap = new SOAP();
        // configuración msisdn a consultar
        PropertyInfo propertyMSISDN = new PropertyInfo();
        //	configuración StartsAt
        PropertyInfo propertyStartAt = new PropertyInfo();
        //	configuración EndsAt
        PropertyInfo propertyEndsAt = new PropertyInfo();
        //	Declaración de la lista de Propiedades
        ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
        //	Declaración de la conexión
        SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION,Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "FindHistoricEventSummaryRequest" );
        //	Modelo de salida
        ArrayList<EventSummaryData> data = null;
        //	Fecha actual
        Calendar c = GregorianCalendar.getInstance();
        // segunda fecha
        Calendar c1 = GregorianCalendar.getInstance();
        // Formato de la fecha
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // configurando los datos de la Propiedades
        // Configuración del campo Msisdn
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(msisdn);
        // --------------------------------------------
        // Último día del mes anterior
        c.add(Calendar.DAY_OF_YEAR, -c.get(Calendar.DAY_OF_MONTH));
        // --------------------------------------------
        // Configuración del EndsAt
        propertyEndsAt.setName("EndsAt");
        // Subtracting the current day-of-month steps back to the last day of the previous month.
        // On the 15th, 15 days back is the last day of the month before.
        propertyEndsAt.setValue(df.format(c.getTime()));
        // Configuración del StartsAt
        // --------------------------------------------
        c1.setTime(c.getTime());
        // With the lenient Calendar, a day-of-month of -150 rolls back to 151 days before the 1st
        // of the month that holds EndsAt. If EndsAt is the 30th, StartsAt is 180 days earlier. The
        // window is therefore a day count, not a whole number of months.
        c1.set(Calendar.DAY_OF_MONTH, -150);
        propertyStartAt.setName("StartsAt");
        propertyStartAt.setValue(df.format(c1.getTime()));
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyMSISDN);
        propertyInfo.add(propertyStartAt);
        propertyInfo.add(propertyEndsAt);
        // Ejecuto el webService
        Vector<SoapObject> response = soap.execute(connection, propertyInfo);
        // A null response returns null, not an empty list, so callers must handle both.
        if (response != null) {
            data = new ArrayList<>();
            for(int i = 0; i < response.size(); i++){
                SoapObject soapEventSummary = response.elementAt(i);
                EventSummaryData eventSummary = new EventSummaryData();

                // A missing or empty SummaryDate both leave the date null rather than failing the
                // whole list.
                if (soapEventSummary.hasProperty("SummaryDate")) {
                    String summaryDate = soapEventSummary.getProperty("SummaryDate").toString();
                    if(summaryDate.isEmpty()) {
                        eventSummary.setSummaryDate(null);
                    } else {
                        eventSummary.setSummaryDate(DateFunctions.ConvertFromXMLGregorianToDate(summaryDate));
                    }

                } else {
                    eventSummary.setSummaryDate(null);
                }

                // A missing GPRS, SMS or Voice section leaves that field unset. Passing null makes
                // the item read its type from the element.
                if(soapEventSummary.hasProperty("GPRS")){
                    SoapObject soapEventSummaryItem = (SoapObject) soapEventSummary.getProperty("GPRS");
                    eventSummary.setGprs(parseSoapItemToDto(soapEventSummaryItem,null));
                }

                if(soapEventSummary.hasProperty("SMS")){
                    SoapObject soapEventSummaryItem = (SoapObject) soapEventSummary.getProperty("SMS");
                    eventSummary.setSms(parseSoapItemToDto(soapEventSummaryItem, null));
                }

                if(soapEventSummary.hasProperty("Voice")){
                    SoapObject soapEventSummaryItem = (SoapObject) soapEventSummary.getProperty("Voice");
                    eventSummary.setVoice(parseSoapItemToDto(soapEventSummaryItem,null));
                }

                data.add(eventSummary);
            }

        }
        return data;
    }


    /**
     * Asks for the current month from the 1st up to today. Returns a single summary built from
     * five fixed-position items.
     */
    @Override
    public EventSummaryData getEventSummaryList(String msisdn) throws IOException, XmlPullParserException {
        //	SOAP action name
        String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindEventSummary";

		/* Connection configuration */
        SOAP soap = new SOAP();
        // configuración msisdn a consultar
        PropertyInfo propertyMSISDN = new PropertyInfo();
        //	configuración StartsAt
        PropertyInfo propertyStartAt = new PropertyInfo();
        //	configuración EndsAt
        PropertyInfo propertyEndsAt = new PropertyInfo();
        //	Declaración de la lista de Propiedades
        ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
        //	Declaración de la conexión
        SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),Connections.CUSTOMER_URL.getURL(), "FindEventSummaryRequest");
        //	Modelo de salida
        EventSummaryData data = new EventSummaryData();
        // Obtengo el patrón de la fecha
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // Fecha desde
        Calendar c1 = GregorianCalendar.getInstance();
        // Fecha hasta: hoy
        Date c2 = new Date();

        // configurando los datos de la Propiedades
        // Configuración del campo Msisdn
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(msisdn);
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyMSISDN);
        // Configuración del StartsAt: primer día del mes actual
        // --------------------------------------------
        c1.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), 1);
        propertyStartAt.setName("StartsAt");
        propertyStartAt.setValue(df.format(c1.getTime()));
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyStartAt);
        // Configuración fecha hasta
        // --------------------------------------------
        propertyEndsAt.setName("EndsAt");
        propertyEndsAt.setValue(df.format(c2));
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyEndsAt);
        // Ejecuto el webService
        Vector<SoapObject> response =  soap.execute(connection, propertyInfo);
        // The response is read by position: elements 0 to 4 must be GPRS, SMS, InternationalVoice,
        // NationalVoice and Roaming in that order. With fewer than five elements, elementAt throws
        // ArrayIndexOutOfBoundsException. A null response returns null, as the other methods do.
        if (response == null) {
            return null;
        }
        data.setGprs(parseSoapItemToDto(response.elementAt(0), "GPRS"));
        data.setSms(parseSoapItemToDto(response.elementAt(1),"SMS"));
        data.setInternationalVoice(parseSoapItemToDto(response.elementAt(2), "InternationalVoice"));
        data.setNationalVoice(parseSoapItemToDto(response.elementAt(3), "NationalVoice"));
        data.setRoaming(parseSoapItemToDto(response.elementAt(4), "Roaming"));

        return data;
    }

    /**
     * Asks for individual consumption events from about two months before the current month up to
     * today.
     */
    @Override
    public ArrayList<CallDetailItemData> getCallDetailList(String msisdn) throws IOException, XmlPullParserException {
        //	SOAP action name
        String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindConsumptionEvent";

		/* Connection configuration */
        SOAP soap = new SOAP();
        // configuración msisdn a consultar
        PropertyInfo propertyMSISDN = new PropertyInfo();
        //	configuración StartsAt
        PropertyInfo propertyStartAt = new PropertyInfo();
        //	configuración EndsAt
        PropertyInfo propertyEndsAt = new PropertyInfo();
        //	Declaración de la lista de Propiedades
        ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
        //	Declaración de la conexión
        SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),Connections.CUSTOMER_URL.getURL(), "FindConsumptionEventRequest");
        //	Modelo de salida
        ArrayList<CallDetailItemData> data = null;
        //	Fecha actual
        Calendar c = GregorianCalendar.getInstance();
        // segunda fecha
        Calendar c1 = GregorianCalendar.getInstance();
        // Formato de la fecha
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        // configurando los datos de la Propiedades
        // Configuración del campo Msisdn
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(msisdn);
        // --------------------------------------------
        // Configuración del EndsAt
        // Le sumo un dia más para llegar
        // hasta el día actual
        c.add(Calendar.DAY_OF_YEAR, 1);
        propertyEndsAt.setName("EndsAt");
        // EndsAt is tomorrow, so a range that ends before EndsAt still includes today.
        propertyEndsAt.setValue(df.format(c.getTime()));
        // Configuración del StartsAt
        // --------------------------------------------
        c1.setTime(c.getTime());
        // c holds tomorrow, so c1 first steps back to today and then back today's day-of-month,
        // to the last day of the previous month: on the 10th, 10 days back. A month's last day
        // lands there too.
        c1.add(Calendar.DAY_OF_YEAR, -1);
        c1.add(Calendar.DAY_OF_YEAR, -c1.get(Calendar.DAY_OF_MONTH));
        // StartsAt is 60 days before that month end, so it covers roughly two earlier months plus
        // the current one.
        c1.add(Calendar.DAY_OF_YEAR, -60);
        propertyStartAt.setName("StartsAt");
        propertyStartAt.setValue(df.format(c1.getTime()));
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyMSISDN);
        propertyInfo.add(propertyStartAt);
        propertyInfo.add(propertyEndsAt);
        // Ejecuto el webService
        Vector<SoapObject> response = soap.execute(connection, propertyInfo);
        if (response != null) {
            data = new ArrayList<>();
            for(int i = 0; i < response.size(); i++){
                SoapObject soapCallDetailListItem = response.elementAt(i);
                CallDetailItemData callDetailItemData = new CallDetailItemData();
                // Unlike the summary parsing, no field here is checked with hasProperty before it
                // is read.
                callDetailItemData.setCustomerNumber(soapCallDetailListItem.getProperty("CustomerNumber").toString());
                callDetailItemData.setDestinationNumber(soapCallDetailListItem.getProperty("DestinationNumber").toString());
                // Units must be integer text. Cost below must parse as a double, or
                // NumberFormatException stops the whole list.
                callDetailItemData.setUnits(Integer.valueOf(soapCallDetailListItem.getProperty("Units").toString()));
                callDetailItemData.setDescription(soapCallDetailListItem.getProperty("Description").toString());
                callDetailItemData.setRatePlan(soapCallDetailListItem.getProperty("RatePlan").toString());

                Date consumptionEventDateDate = DateFunctions.ConvertFromXMLGregorianToDate(soapCallDetailListItem.getProperty("Date").toString());
                // The date is stored as epoch milliseconds. The time of day is kept separately as
                // text below.
                callDetailItemData.setDate(consumptionEventDateDate.getTime());
                // HH gives a 24-hour clock. The formatter uses the device's default time zone, as
                // do the yyyy-MM-dd formatters for the request dates.
                DateFormat dateFormatHours = new SimpleDateFormat("HH:mm:ss");
                callDetailItemData.setInitHour(dateFormatHours.format(consumptionEventDateDate));

                callDetailItemData.setCost(Double.valueOf(soapCallDetailListItem.getProperty("Cost").toString()));
                callDetailItemData.setType(soapCallDetailListItem.getProperty("Type").toString());
                // parseBoolean is true only for "true" in any case. Any other text, including "1",
                // stores 0.
                if(Boolean.parseBoolean(soapCallDetailListItem.getProperty("Roaming").toString())) callDetailItemData.setRoaming(1); else callDetailItemData.setRoaming(0);
                data.add(callDetailItemData);
            }
        }
        return data;
    }

    /**
     * Asks for the invoice list of the msisdn with no date range. Each amount is copied as a
     * double.
     */
    @Override
    public ArrayList<InvoiceDetailItemData> getInvoiceDetailList(String msisdn) throws IOException, XmlPullParserException {
        //	SOAP action name
        String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindInvoicesList";

		/* Connection configuration */
        SOAP soap = new SOAP();
        // configuración msisdn a consultar
        PropertyInfo propertyMSISDN = new PropertyInfo();
        //	Declaración de la lista de Propiedades
        ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
        //	Declaración de la conexión
        SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),Connections.CUSTOMER_URL.getURL(), "FindInvoicesListRequest");
        //	Modelo de salida: an empty reply (null response) is an empty list, not a null one
        ArrayList<InvoiceDetailItemData> data = new ArrayList<>();
        // configurando los datos de la Propiedades
        // Configuración del campo Msisdn
        propertyMSISDN.setName("Msisdn");
        propertyMSISDN.setValue(msisdn);
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyMSISDN);

        // Ejecuto el webService
        Vector<SoapObject> response = soap.execute(connection, propertyInfo);
        if (response != null) {
            data = new ArrayList<>();
            for(int i = 0; i < response.size(); i++){
                SoapObject soapInvoiceDetailListItem = response.elementAt(i);
                InvoiceDetailItemData invoiceDetailItemData = new InvoiceDetailItemData();
                invoiceDetailItemData.setInvoiceId(soapInvoiceDetailListItem.getProperty("InvoiceId").toString());

                String invoiceDate = soapInvoiceDetailListItem.getProperty("InvoiceDate").toString();
                Date invoiceDateDate = DateFunctions.ConvertFromXMLGregorianToDate(invoiceDate);
                invoiceDetailItemData.setInvoiceDate(invoiceDateDate.getTime());
                // Every amount must parse as a double. A missing or non-numeric value stops the
                // whole list.
                invoiceDetailItemData.setInvoiceSubtotal(Double.valueOf(soapInvoiceDetailListItem.getProperty("InvoiceSubtotal").toString()));
                invoiceDetailItemData.setInvoiceTaxes(Double.valueOf(soapInvoiceDetailListItem.getProperty("InvoiceTaxes").toString()));
                invoiceDetailItemData.setInvoiceRetentions(Double.valueOf(soapInvoiceDetailListItem.getProperty("InvoiceRetentions").toString()));
                invoiceDetailItemData.setInvoiceTotal(Double.valueOf(soapInvoiceDetailListItem.getProperty("InvoiceTotal").toString()));
                invoiceDetailItemData.setDiscountAfterTotal(Double.valueOf(soapInvoiceDetailListItem.getProperty("DiscountAfterTotal").toString()));
                invoiceDetailItemData.setAmountToPay(Double.valueOf(soapInvoiceDetailListItem.getProperty("AmountToPay").toString()));

                data.add(invoiceDetailItemData);
            }

        }
        return  data;
    }

    /**
     * Fetches one invoice file by id. Returns null when the service gives no response.
     */
    @Override
    public InvoiceBinaryDocument getInvoiceFile(String invoiceId) throws IOException, XmlPullParserException {
        //	SOAP action name
        String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetInvoiceFile";

		/* Connection configuration */
        SOAP soap = new SOAP();
        // configuración invoiceID request
        PropertyInfo propertyInvoiceId = new PropertyInfo();
        //	Declaración de la lista de Propiedades
        ArrayList<PropertyInfo> propertyInfo = new ArrayList<PropertyInfo>();
        //	Declaración de la conexión
        SOAP.Connection connection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(),Connections.CUSTOMER_URL.getURL(), "GetInvoiceFileRequest");
        //	Modelo de salida
        InvoiceBinaryDocument data = null;

        // configurando los datos de la Propiedades
        // Configuración del campo InvoiceId
        propertyInvoiceId.setName("InvoiceId");
        propertyInvoiceId.setValue(invoiceId);
        // Almaceno las propiedades en la lista
        propertyInfo.add(propertyInvoiceId);
        // Ejecuto el webService
        Vector<SoapObject> response = soap.execute(connection, propertyInfo);
        if (response != null) {
            // Only the first element is read. An empty response throws
            // ArrayIndexOutOfBoundsException.
            SoapObject soapInvoiceFile = response.elementAt(0);
            data = new InvoiceBinaryDocument();
            data.setFileName(soapInvoiceFile.getProperty("FileName").toString());

            // El contenido del fichero viene codificado en Base64
            String invoiceContent = soapInvoiceFile.getProperty("Content").toString();
            // The decoded bytes replace the Base64 text. FileName is stored unchanged.
            byte[] content = Base64.decode(invoiceContent);
            data.setContent(content);
        }
        return data;
    }

    /**
     * A non-null type is used as the item type and the element's own Type property is not read.
     * With null, Type must be present in the element.
     */
    private EventSummaryItemData parseSoapItemToDto(SoapObject soapObject, String type) {
        EventSummaryItemData eventSummaryItemData = new EventSummaryItemData();
        if(type != null) {
            eventSummaryItemData.setType(type);
        } else {
           eventSummaryItemData.setType(soapObject.getProperty("Type").toString());
        }
        eventSummaryItemData.setCost(Double.valueOf(soapObject.getProperty("Cost").toString()));
        eventSummaryItemData.setConsumption(Double.valueOf(soapObject.getProperty("ConsumedUnits").toString()));
        // The percentage is parsed as Integer, so a decimal such as "45.5" throws
        // NumberFormatException.
        eventSummaryItemData.setPercentConsumedUnits(Integer.valueOf(soapObject.getProperty("PercentConsumedUnits").toString()));
        return eventSummaryItemData;
    }
}
