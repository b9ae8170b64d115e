/*
 * Wraps the customer SOAP web service for prepay bonds: listing bond types that can be bought,
 * validating and then creating a purchase for a phone number, listing the bonds a number already
 * holds, and filling in tax data for bond types. Each public method builds a fresh SOAP helper and
 * connection from the shared Connections values, appends named PropertyInfo parameters, calls
 * execute, and maps the returned SoapObject or SoapPrimitive values into DTOs. The private extract
 * methods scan an item's repeated child elements to build its list-valued fields.
 * createPrepayBondValidate returns an operation type and a cancel id in the shapes
 * createPrepayBond accepts: a "DEFERRED" operation flag and a cancel id that is sent only when
 * positive.
 */
package es.melretra.webservices;

import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import es.melretra.core.IPrepayBondService;
import es.melretra.dto.CreatePrepayBondResultData;
import es.melretra.dto.PrepayBondItemData;
import es.melretra.dto.PrepayBondTypeData;
import es.melretra.dto.PrepayBondValidateData;
import es.melretra.utils.DateFunctions;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds no fields, so instances carry no state between calls; every method creates its own SOAP
 * helper and parameter list, and no two calls share request objects.
 */
public class PrepayBondService implements IPrepayBondService {


    public PrepayBondService() {
    }

    @Override
    public ArrayList<PrepayBondTypeData> getAvailablePrepayBondList(String prepayBondType, long category, long channelTypeId) throws IOException, XmlPullParserException {

        // Constantes
        final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindPrepayBondType";
        SOAP soap = new SOAP();

        //Parametros
        PropertyInfo pProperty = new PropertyInfo();
        PropertyInfo categoryId = new PropertyInfo();
        PropertyInfo channelType = new PropertyInfo();
        ArrayList<PropertyInfo> propertyArray = new ArrayList<PropertyInfo>();

        //Conexion
        SOAP.Connection oConnection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "FindPrepayBondTypeRequest");

        //Result List
        ArrayList<PrepayBondTypeData> prepayBondList = new ArrayList<>();

        //Parametros
        pProperty.setName("PrepayBondTypeClassId");
        // The bond type class is always sent, even when null; the two numeric filters below are
        // optional.
        pProperty.setValue(prepayBondType);
        propertyArray.add(pProperty);
        // -1 means no filter, and the element is then left out of the request rather than sent as
        // -1. For example, category 7 with channelTypeId -1 sends only PrepayBondTypeClassId and
        // CategoryId.
        if (category != -1) {
            categoryId.setName("CategoryId");
            categoryId.setValue(category);
            propertyArray.add(categoryId);
        }
        if (channelTypeId != -1) {
            channelType.setName("ChannelTypeId");
            channelType.setValue(channelTypeId);
            propertyArray.add(channelType);
        }

        //Call to soap
        Vector<SoapObject> myResultSoap = soap.execute(oConnection, propertyArray);

        // Each element of the returned vector is one bond type, mapped in response order, so the
        // list order matches what the service sent.
        for (int i = 0; i < myResultSoap.size(); i++) {
            PrepayBondTypeData item = new PrepayBondTypeData();
            SoapObject oItem = myResultSoap.elementAt(i);

            // Only Description, FirstRenewalCost and SecondRenewalCost are guarded by hasProperty;
            // every other field is read unconditionally, so non-numeric text in a numeric field
            // throws NumberFormatException and fails the whole call instead of skipping the item.
            item.setId(Long.valueOf(oItem.getProperty("Id").toString()));
            item.setName(oItem.getProperty("Name").toString());
            // Boolean.valueOf and parseBoolean yield false for any text other than a
            // case-insensitive "true", so an unexpected value reads as false rather than throwing.
            item.setRenewable(Boolean.valueOf(oItem.getProperty("Renewable").toString()));
            if (oItem.hasProperty("Description")) {
                item.setDescription(oItem.getProperty("Description").toString());
            }
            item.setDaysPeriod(Integer.parseInt(oItem.getProperty("DaysPeriod").toString()));
            // BigDecimal keeps the exact decimal digits of the text, e.g. "4.95" stays 4.95 with
            // scale 2, with no floating-point rounding.
            item.setPrice(new BigDecimal(oItem.getProperty("Price").toString()));
            item.setRemoteId(oItem.getProperty("RemoteId").toString());
            item.setActive(Boolean.parseBoolean(oItem.getProperty("Active").toString()));
            item.setCategoryId(Long.parseLong(oItem.getProperty("CategoryId").toString()));
            item.setCategoryName(oItem.getProperty("CategoryName").toString());
            item.setAccountStatementConceptId(Long.parseLong(oItem.getProperty("AccountStatementConceptId").toString()));
            item.setPrepayBondTypeClass(oItem.getProperty("PrepayBondTypeClass").toString());
            item.setPrepayBondTypeClassName(oItem.getProperty("PrepayBondTypeClassName").toString());
            // Both nested lists come from scanning every child of this item, because detail and
            // rate class elements repeat under one name.
            item.setPrepayBondTypeDetailData(extractPrepayBondTypeDetailData(oItem));
            item.setPrepayBondTypeRateClassData(extractPrepayBondTypeRateClassData(oItem));
            item.setOrderId(Long.parseLong(oItem.getProperty("OrderId").toString()));
            // When a renewal cost is absent its setter is not called, so the DTO keeps the value
            // it was constructed with.
            if (oItem.hasProperty("FirstRenewalCost")) {
                item.setFirstRenewalCost(new BigDecimal(oItem.getProperty("FirstRenewalCost").toString()));
            }
            if (oItem.hasProperty("SecondRenewalCost")) {
                item.setSecondRenewalCost(new BigDecimal(oItem.getProperty("SecondRenewalCost").toString()));
            }


            prepayBondList.add(item);
        }

        return prepayBondList;
    }

    @Override
    public PrepayBondValidateData createPrepayBondValidate(String msisdn, long prepayBondTypeId) throws IOException, XmlPullParserException {

        // Above API level 9 the calling thread's StrictMode policy is replaced with one that
        // permits everything, so the network call below is not flagged on a thread with a stricter
        // policy; the new policy stays on that thread after this method returns.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Constantes
        final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "CreatePrepayBondValidate";
        SOAP soap = new SOAP();

        //Parametros
        PropertyInfo msisdnInfo = new PropertyInfo();
        PropertyInfo prepayBondIdInfo = new PropertyInfo();
        ArrayList<PropertyInfo> propertyArray = new ArrayList<PropertyInfo>();

        //Conexion
        SOAP.Connection oConnection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "CreatePrepayBondValidateRequest");

        //Parametros de entrada
        msisdnInfo.setName("Msisdn");
        msisdnInfo.setValue(msisdn);
        propertyArray.add(msisdnInfo);

        prepayBondIdInfo.setName("PrepayBondTypeId");
        prepayBondIdInfo.setValue(prepayBondTypeId);
        propertyArray.add(prepayBondIdInfo);

        //Llamada a soap
        Vector myResultSoap = soap.execute(oConnection, propertyArray);


        // The response is read by position: isOk, result code, operation type, then one or two
        // more values. Each cast assumes a SoapPrimitive; any other element type throws
        // ClassCastException.
        SoapPrimitive responseIsOk = (SoapPrimitive) myResultSoap.elementAt(0);
        SoapPrimitive responseResultCode = (SoapPrimitive) myResultSoap.elementAt(1);
        SoapPrimitive responseOperationType = (SoapPrimitive) myResultSoap.elementAt(2);
        SoapPrimitive responsePrepayBondCancel = (SoapPrimitive) myResultSoap.elementAt(3);
        SoapPrimitive responseChargePrepayBond = null;
        // Element 3 counts as a cancel id only when its text is all digits, and the charge value
        // then follows at element 4. Otherwise element 3 is itself the charge value and only four
        // elements are read. For example, "5521" at index 3 gives cancel id 5521 and takes the
        // charge from index 4.
        if (TextUtils.isDigitsOnly(responsePrepayBondCancel.toString())) {
            responseChargePrepayBond = (SoapPrimitive) myResultSoap.elementAt(4);
        } else {
            responseChargePrepayBond = responsePrepayBondCancel;
            responsePrepayBondCancel = null;
        }


        // fill return object with data from soap

        PrepayBondValidateData prepayBondValidateInfo = new PrepayBondValidateData();
        prepayBondValidateInfo.setIsOk(Boolean.valueOf(responseIsOk.toString()));
        // Integer.valueOf throws NumberFormatException for a non-integer result code, and nothing
        // here catches it.
        prepayBondValidateInfo.setResultCode(Integer.valueOf(responseResultCode.toString()));
        prepayBondValidateInfo.setOperationType(responseOperationType.toString());


        // Zero means no bond to cancel and stays unless a digits-only value was found above;
        // createPrepayBond sends PrepayBondIdCancel only for ids above zero, so this default
        // leaves that parameter out.
        prepayBondValidateInfo.setPrepayBondIdCancel(0L);
        if (responsePrepayBondCancel != null) {
            prepayBondValidateInfo.setPrepayBondIdCancel(Long.valueOf(responsePrepayBondCancel.toString()));
        }
        // The charge value is kept as raw text, whichever index it came from.
        prepayBondValidateInfo.setChargePrepayBond(responseChargePrepayBond.toString());


        return prepayBondValidateInfo;
    }

    @Override
    public CreatePrepayBondResultData createPrepayBond(String msisdn, long prepayBondTypeId, String prepayBondTypeName,
                                                       boolean hasPrepayBondTypeCurrent, String operationType, long prepayBondIdCancel) {
        // Constantes
        final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "CreatePrepayBond";
        SOAP soap = new SOAP();

        //Parametros
        PropertyInfo msisdnInfo = new PropertyInfo();
        PropertyInfo prepayBondIdInfo = new PropertyInfo();
        PropertyInfo prepayBondNameInfo = new PropertyInfo();
        PropertyInfo hasPrepayBondTypeCurrentInfo = new PropertyInfo();
        PropertyInfo createPrepayBondDeferredInfo = new PropertyInfo();
        PropertyInfo prepayBondCancelInfo = new PropertyInfo();
        ArrayList<PropertyInfo> propertyArray = new ArrayList<PropertyInfo>();

        //Conexion
        SOAP.Connection oConnection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "CreatePrepayBondRequest");

        //Parametros de entrada
        msisdnInfo.setName("Msisdn");
        msisdnInfo.setValue(msisdn);
        propertyArray.add(msisdnInfo);

        prepayBondIdInfo.setName("PrepayBondTypeId");
        prepayBondIdInfo.setValue(prepayBondTypeId);
        propertyArray.add(prepayBondIdInfo);

        prepayBondNameInfo.setName("PrepayBondTypeName");
        prepayBondNameInfo.setValue(prepayBondTypeName);
        propertyArray.add(prepayBondNameInfo);

        hasPrepayBondTypeCurrentInfo.setName("HasPrepayBondTypeCurrent");
        hasPrepayBondTypeCurrentInfo.setValue(hasPrepayBondTypeCurrent);
        propertyArray.add(hasPrepayBondTypeCurrentInfo);

        // operationType must be non-null because equals is called on it. Only the exact,
        // case-sensitive text "DEFERRED" adds CreatePrepayBondDeferred; any other value sends no
        // flag at all rather than false.
        if (operationType.equals("DEFERRED")) {
            createPrepayBondDeferredInfo.setName("CreatePrepayBondDeferred");
            createPrepayBondDeferredInfo.setValue(true);
            propertyArray.add(createPrepayBondDeferredInfo);
        }

        // An id of zero or less, including the 0 default from createPrepayBondValidate, leaves
        // PrepayBondIdCancel out of the request.
        if (prepayBondIdCancel > 0) {
            prepayBondCancelInfo.setName("PrepayBondIdCancel");
            prepayBondCancelInfo.setValue(prepayBondIdCancel);
            propertyArray.add(prepayBondCancelInfo);
        }
        // The result starts invalid so that a failed call still returns an object: if execute
        // throws IOException or XmlPullParserException, the caller gets isValid false with no
        // validation code set.
        CreatePrepayBondResultData result = new CreatePrepayBondResultData();
        result.setIsValid(false);
        try {
            //Llamada a soap
            Vector myResultSoap = soap.execute(oConnection, propertyArray);

            SoapPrimitive responseIsOk = (SoapPrimitive) myResultSoap.elementAt(0);
            SoapPrimitive responseResultCode = (SoapPrimitive) myResultSoap.elementAt(1);

            SoapPrimitive responsePrepaidBondId = null;
            // A third element is read only when isOk parses as true, so a failure response with
            // just two elements is not indexed past its end.
            if (Boolean.parseBoolean(responseIsOk.toString())) {
                responsePrepaidBondId = (SoapPrimitive) myResultSoap.elementAt(2);
            }
            // fill return object with data from soap
            result.setIsValid(Boolean.parseBoolean(responseIsOk.toString()));
            result.setValidationCode(responseResultCode.toString());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void cancelPrepayBond() {

    }

    @Override
    public ArrayList<PrepayBondItemData> getPrepayBondBundleList(String msisdn) throws IOException, XmlPullParserException {
        // Constantes
        final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "FindPrepayBondBundleList";
        SOAP soap = new SOAP();

        //Parametros
        PropertyInfo msisdnInfo = new PropertyInfo();
        ArrayList<PropertyInfo> propertyArray = new ArrayList<PropertyInfo>();

        //Conexion
        SOAP.Connection oConnection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "FindPrepayBondBundleListRequest");

        //Result List
        ArrayList<PrepayBondItemData> prepayBondList = new ArrayList<PrepayBondItemData>();

        //Parametros
        msisdnInfo.setName("Msisdn");
        msisdnInfo.setValue(msisdn);
        propertyArray.add(msisdnInfo);

        //Call to soap
        Vector<SoapObject> myResultSoap = soap.execute(oConnection, propertyArray);
        // A null result vector yields an empty list instead of an exception, unlike
        // getAvailablePrepayBondList, which iterates its vector without this check.
        if (myResultSoap != null) {
            for (int i = 0; i < myResultSoap.size(); i++) {
                PrepayBondItemData item = new PrepayBondItemData();
                SoapObject oItem = myResultSoap.elementAt(i);

                item.setId(Long.valueOf(oItem.getProperty("PrepayBondId").toString()));
                item.setDescription(oItem.getProperty("Description").toString());
                // The sign-up date is required and converted from XML date text; the expiration
                // date below is optional.
                Date date = DateFunctions.ConvertFromXMLGregorianToDate(oItem.getProperty("SingUpDate").toString());
                item.setUpDate(date);
                // An absent, null or empty-text expiration date maps to null. Short-circuit order
                // means getProperty runs only after hasProperty has confirmed the element exists.
                if (!oItem.hasProperty("ExpirationDate") || oItem.getProperty("ExpirationDate") == null || oItem.getProperty("ExpirationDate").toString().isEmpty()) {
                    item.setExpirationDate(null);
                } else {
                    date = DateFunctions.ConvertFromXMLGregorianToDate(oItem.getProperty("ExpirationDate").toString());
                    item.setExpirationDate(date);
                }
                // Ids, status, type class and duration go through Long.valueOf, so any missing or
                // non-numeric one aborts the whole listing.
                item.setTypeId(Long.valueOf(oItem.getProperty("PrepayBondTypeId").toString()));
                item.setStatusId(Long.valueOf(oItem.getProperty("PrepayBondStatusId").toString()));
                item.setStatusName(oItem.getPrimitiveProperty("PrepayBondStatusName").toString());
                item.setTypeClassId(Long.valueOf(oItem.getProperty("PrepayBondTypeClassId").toString()));
                item.setTypeClassName(oItem.getProperty("PrepayBondTypeClassName").toString());
                item.setDuration(Long.valueOf(oItem.getProperty("Duration").toString()));
                item.setDetailList(extractPrepayBondBundleTypeDetailData(oItem));

                prepayBondList.add(item);
            }
        }
        return prepayBondList;
    }

    /**
     * Walks every child of a held bond by index and keeps those named PrepayBondBundleTypeList,
     * because the name repeats once per bundle entry and a lookup by name would return only one.
     * The single PropertyInfo is overwritten by each getPropertyInfo call, so only its name is
     * read before the next iteration. An item with no such children yields an empty list.
     */
    private ArrayList<PrepayBondItemData.Detail> extractPrepayBondBundleTypeDetailData(SoapObject oItem) {
        ArrayList<PrepayBondItemData.Detail> prepayBondItemDataDetailArrayList = new ArrayList<>();
        PropertyInfo info = new PropertyInfo();
        for (int j = 0; j < oItem.getPropertyCount(); j++) {
            oItem.getPropertyInfo(j, info);
            if (info.name.equals("PrepayBondBundleTypeList")) {
                PrepayBondItemData.Detail detailItem = new PrepayBondItemData.Detail();

                SoapObject pDetailItem = (SoapObject) oItem.getProperty(j);
                detailItem.setUnitType(pDetailItem.getProperty("UnitType").toString());
                detailItem.setConsumedUnits(Long.valueOf(pDetailItem.getProperty("ConsumedUnits").toString()));
                detailItem.setSize(Long.valueOf(pDetailItem.getProperty("Size").toString()));
                detailItem.setUnlimited(Boolean.valueOf(pDetailItem.getProperty("Unlimited").toString()));
                // Both optional unlimited values fall back to -1 when missing, so callers can tell
                // a value that was not sent from a real zero.
                if (pDetailItem.hasProperty("UnlimitedMaxValueToShow")) {
                    detailItem.setUnlimitedMaxValueToShow(Long.valueOf(pDetailItem.getProperty("UnlimitedMaxValueToShow").toString()));
                } else {
                    detailItem.setUnlimitedMaxValueToShow(-1L);
                }
                if (pDetailItem.hasProperty("UnlimitedMonthlyRenewalValue")) {
                    detailItem.setUnlimitedMonthlyRenewalValue(Long.valueOf(pDetailItem.getProperty("UnlimitedMonthlyRenewalValue").toString()));
                } else {
                    detailItem.setUnlimitedMonthlyRenewalValue(-1L);
                }
                prepayBondItemDataDetailArrayList.add(detailItem);
            }
        }
        return prepayBondItemDataDetailArrayList;
    }

    @Override
    public void getRecommendationPrepayBondBundleList() {

    }

    /**
     * Sends one request per bond type and writes the tax fields back into the objects of the list
     * passed in, which is also the list returned. An empty list sends no requests and comes back
     * unchanged.
     */
    @Override
    public ArrayList<PrepayBondTypeData> getTaxApplication(String msisdn, ArrayList<PrepayBondTypeData> OProductbondTypeData) throws IOException, XmlPullParserException {
        //Constantes
        final String SOAP_ACTION = Connections.CUSTOMER_SOAP_ACTION.getURL() + "GetTaxApplicationData";
        SOAP soap = new SOAP();


        //Parametros
        PropertyInfo msisdnInfo = new PropertyInfo();
        PropertyInfo prepayBondIdInfo = new PropertyInfo();
        ArrayList<PropertyInfo> propertyArray = new ArrayList<PropertyInfo>();

        //Conexion
        SOAP.Connection oConnection = new SOAP.Connection(SOAP_ACTION, Connections.CUSTOMER_NAMESPACE.getURL(), Connections.CUSTOMER_URL.getURL(), "GetTaxApplicationDataRequest");

        //Parametros de entrada
        msisdnInfo.setName("MSISDN");
        msisdnInfo.setValue(msisdn);
        propertyArray.add(msisdnInfo);

        String vTaxTypeName;
        BigDecimal vTaxApplicationPercentValue;

        //Recorrer los conceptos
        for (int i = 0; i < OProductbondTypeData.size(); i++) {

            // One PropertyInfo is reused: clear resets it, then it takes the current concept id
            // and is appended after MSISDN, so each request carries exactly two parameters.
            prepayBondIdInfo.clear();
            prepayBondIdInfo.setName("AccountStatementConceptId");
            prepayBondIdInfo.setValue(OProductbondTypeData.get(i).getAccountStatementConceptId());
            propertyArray.add(prepayBondIdInfo);


            //Llamada a soap
            Vector<SoapObject> vcResult = soap.execute(oConnection, propertyArray);
            // only one concept per request
            propertyArray.remove(prepayBondIdInfo);


            // Removing the concept parameter right after the call leaves MSISDN as the only
            // parameter before the next pass adds the next id; without the removal the same
            // parameter object would be appended again on every pass. firstElement throws
            // NoSuchElementException when the service returns no items.
            SoapObject oItem = vcResult.firstElement();

            //El nombre del tipo de impuesto

            if (oItem.hasProperty("TaxTypeName"))
                vTaxTypeName = oItem.getProperty("TaxTypeName").toString();
            else
                vTaxTypeName = "";

            //Porcentaje
            if (oItem.hasProperty("TaxApplicationPercentValue"))
                vTaxApplicationPercentValue = new BigDecimal(oItem.getProperty("TaxApplicationPercentValue").toString());
            else
                vTaxApplicationPercentValue = new BigDecimal(0);


            // A missing tax name or percentage defaults to an empty name and a zero BigDecimal, so
            // every bond type in the list ends up with both fields set.
            OProductbondTypeData.get(i).setTaxTypeName(vTaxTypeName);
            OProductbondTypeData.get(i).setTaxApplicationPercentValue(vTaxApplicationPercentValue);

        }


        return OProductbondTypeData;
    }

    /**
     * Collects every child named PrepayBondTypeDetail of a bond type item, scanning by index
     * because the element repeats. Size is parsed as a long, and Unlimited reads false for any
     * text other than "true".
     */
    private ArrayList<PrepayBondTypeData.PrepayBondTypeDetailData> extractPrepayBondTypeDetailData(SoapObject oItem) {
        ArrayList<PrepayBondTypeData.PrepayBondTypeDetailData> prepayBondTypeDetailDataArrayList = new ArrayList<>();
        PropertyInfo info = new PropertyInfo();
        for (int j = 0; j < oItem.getPropertyCount(); j++) {
            oItem.getPropertyInfo(j, info);
            if (info.name.equals("PrepayBondTypeDetail")) {
                PrepayBondTypeData.PrepayBondTypeDetailData detailItem = new PrepayBondTypeData.PrepayBondTypeDetailData();
                SoapObject pDetailItem = (SoapObject) oItem.getProperty(j);
                detailItem.setUnitType(pDetailItem.getProperty("UnitType").toString());
                detailItem.setSize(Long.parseLong(pDetailItem.getProperty("Size").toString()));
                detailItem.setName(pDetailItem.getProperty("Name").toString());
                detailItem.setUnlimited(Boolean.parseBoolean(pDetailItem.getProperty("Unlimited").toString()));
                prepayBondTypeDetailDataArrayList.add(detailItem);
            }
        }
        return prepayBondTypeDetailDataArrayList;
    }

    /**
     * Uses the same index scan for repeated PrepayBondTypeRateClass children and keeps only their
     * Id and Name; an item without any returns an empty list, never null.
     */
    private ArrayList<PrepayBondTypeData.PrepayBondTypeRateClassData> extractPrepayBondTypeRateClassData(SoapObject oItem) {
        ArrayList<PrepayBondTypeData.PrepayBondTypeRateClassData> prepayBondTypeRateClassDataArrayList = new ArrayList<>();
        PropertyInfo info = new PropertyInfo();
        for (int j = 0; j < oItem.getPropertyCount(); j++) {
            oItem.getPropertyInfo(j, info);
            if (info.name.equals("PrepayBondTypeRateClass")) {
                PrepayBondTypeData.PrepayBondTypeRateClassData detailItem = new PrepayBondTypeData.PrepayBondTypeRateClassData();

                SoapObject pDetailItem = (SoapObject) oItem.getProperty(j);
                detailItem.setId(Long.parseLong(pDetailItem.getProperty("Id").toString()));
                detailItem.setName(pDetailItem.getProperty("Name").toString());

                prepayBondTypeRateClassDataArrayList.add(detailItem);
            }
        }
        return prepayBondTypeRateClassDataArrayList;
    }
}
