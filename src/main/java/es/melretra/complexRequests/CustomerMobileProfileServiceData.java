/*
 * A KvmSerializable bean that ksoap2 reads and fills by index. getPropertyCount reports three
 * properties, getPropertyInfo gives the SOAP name and type for each index, and getProperty and
 * setProperty move the values. An index outside 0 to 2 is ignored: getProperty returns null, and
 * the other two methods leave everything unchanged.
 */
package es.melretra.complexRequests;

import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;

/**
 * KSOAP mapping of the service of one detour entry. Indices 0 to 2 mean the same field in
 * getProperty, setProperty and getPropertyInfo.
 */
public class CustomerMobileProfileServiceData implements KvmSerializable {

        public String Description;
        public String Key;
        public long Value;

        public CustomerMobileProfileServiceData()
        {

        }

        public Object getProperty(int index) {

            Object result = null;

            switch (index) {
                case 0:
                    result = Description;
                    break;
                case 1:
                    result = Key;
                    break;
                case 2:
                    // The primitive long is boxed to a Long here.
                    result = Value;
                    break;
                default:
                    break;
            }

            return result;
        }

        public int getPropertyCount() {
            // This count must match the cases in the three switches; a new field needs a case in
            // each of them.
            return 3;
        }

        public void setProperty(int index, Object value) {

            switch (index) {
                case 0:
                    // value.toString() throws NullPointerException if ksoap2 hands over a null
                    // value.
                    Description = value.toString();
                    break;
                case 1:
                    Key = value.toString();
                    break;
                case 2:
                    // The value is parsed from its text, so "42" gives 42; text that is not a
                    // whole number throws NumberFormatException.
                    Value = Long.valueOf(value.toString());
                    break;
                default:
                    break;
            }
        }

        @SuppressWarnings("unchecked")
        public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {

            switch (index) {
                case 0:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Description";
                    break;
                case 1:
                    info.type = PropertyInfo.STRING_CLASS;
                    info.name = "Key";
                    break;
                case 2:
                    info.type = PropertyInfo.LONG_CLASS;
                    info.name = "Value";
                    break;
                default:
                    break;
            }
        }

}
