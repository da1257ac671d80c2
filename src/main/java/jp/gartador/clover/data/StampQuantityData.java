/*
 * Parses a result code and a stamp quantity from the root element's direct children, keeping both
 * as strings that start empty.
 */
package jp.gartador.clover.data;

import jp.gartador.clover.xml.XMLParser;

public class StampQuantityData extends XMLParser {

    public String RESULT_CODE;
    public String STAMP_QUANTITY;

    public StampQuantityData(){
        RESULT_CODE = "";
        STAMP_QUANTITY = "";
    }

    @Override
    protected void set_param(String parent, String name, String value) {
        // Any exception, such as a null parent, is swallowed and leaves both fields unchanged.
        try{
            if(parent.equals("root")){
                if(name.equals("result")){
                    RESULT_CODE = value;
                }else if(name.equals("quantity")){
                    STAMP_QUANTITY = value;
                }
            }
        }catch(Exception e){}
    }

    public String getSTAMP_QUANTITY() {
        return STAMP_QUANTITY;
    }

    public void setSTAMP_QUANTITY(String stamp_quantity) {
        this.STAMP_QUANTITY = stamp_quantity;
    }
}
