/*
 * Carries one mobile profile detour record as a ksoap2 KvmSerializable, so a SOAP serializer can
 * read and write it by numeric index instead of by field name. The switches in getProperty,
 * setProperty and getPropertyInfo must agree on the same six-slot order, and getPropertyCount
 * bounds those indexes. Five slots hold simple values converted through text, while the last slot
 * carries a nested CustomerMobileProfileServiceData object.
 */
package es.melretra.complexRequests;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

public class CustomerMobileProfileDetourData implements KvmSerializable {

        public boolean Active;
        public String Description;
        public String Key;
        public String Msisdn;
        public int TimeOut;
        /**
         * Nested complex value; getPropertyInfo declares it by its class rather than by one of the
         * PropertyInfo type constants.
         */
        public CustomerMobileProfileServiceData Service;

        /**
         * Leaves every field at its default, so an instance can be created empty and then filled
         * slot by slot through setProperty.
         */
        public CustomerMobileProfileDetourData()
        {

        }

        public CustomerMobileProfileDetourData(boolean Active,
                                               String Description,
                                               String Key,
                                               String Msisdn,
                                               int TimeOut,
                                               CustomerMobileProfileServiceData Service)
        {
            this.Active = Active;
            this.Description = Description;
            this.Key = Key;
            this.Msisdn = Msisdn;
            this.TimeOut = TimeOut;
            this.Service = Service;
        }

        /**
         * Returns the field at index as an Object, so Active and TimeOut are autoboxed to Boolean
         * and Integer; any index outside 0 to 5 returns null.
         */
        public Object getProperty(int index) {

            Object result = null;

            switch (index) {
                case 0:
                    result = Active;
                    break;
                case 1:
                    result = Description;
                    break;
                case 2:
                    result = Key;
                    break;
                case 3:
                    result = Msisdn;
                    break;
                case 4:
                    result = TimeOut;
                    break;
                case 5:
                    result = Service;
                    break;
                default:
                    break;
            }

            return result;
        }

        /**
         * Must equal the number of cases in the switches; raising it without adding cases makes
         * the extra indexes read as null and write nothing.
         */
        public int getPropertyCount() {
            return 6;
        }

        /**
         * Converts through toString for indexes 0 to 4, so value must be non-null there. For
         * example, the text "TRUE" sets Active to true while "yes" sets it to false, and TimeOut
         * text "30" becomes 30 but non-numeric text throws NumberFormatException. Index 5 is cast
         * directly, so it must already be a CustomerMobileProfileServiceData or null. Unknown
         * indexes are ignored.
         */
        @SuppressWarnings("unchecked")
        public void setProperty(int index, Object value) {

            switch (index) {
                case 0:
                    Active = Boolean.parseBoolean(value.toString());
                    break;
                case 1:
                    Description = value.toString();
                    break;
                case 2:
                    Key = value.toString();
                    break;
                case 3:
                    Msisdn = value.toString();
                    break;
                case 4:
                    TimeOut = Integer.valueOf(value.toString());
                    break;
                case 5:
                    Service = (CustomerMobileProfileServiceData) value;
                    break;
                default:
                    break;
            }
        }

        /**
         * Fills info with the element name and type for index, in the same order as getProperty.
         * An unknown index leaves info unchanged, and the properties table is not read.
         */
        @SuppressWarnings("unchecked")
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

            switch (index) {
                case 0:
                    info.type = PropertyInfo.BOOLEAN_CLASS;
                    info.name = "Active";
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Description";
                    break;
                case 2:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Key";
                    break;
                case 3:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Msisdn";
                    break;
                case 4:
                    info.type = PropertyInfo.INTEGER_CLASS;
                    info.name = "TimeOut";
                    break;
                case 5:
                    info.type = CustomerMobileProfileServiceData.class;
                    info.name = "Service";
                    break;
                default:
                    break;
            }
        }

        /**
         * No text content: the object exists on the wire only through its indexed properties, and
         * setInnerText discards whatever text it is given.
         */
        public String getInnerText() {
            return null;
        }

        public void setInnerText(String inner) {}

}
