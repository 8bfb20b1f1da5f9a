/*
 * Holds a context, a MessageResult and a list of ReportDailySaleEntities, and reads the column
 * definitions and rows of the message's first DataResult. The constructor walks every column-row
 * pair, creating a ListItem for each. setBodyTable reads the same column definitions.
 */
package com.seldatix.dmshyperion.dmsmt.lib.dmstable;

import android.content.Context;

import com.seldatix.dmshyperion.dmsmt.entities.ReportDailySaleEntities;
import com.seldatix.dmshyperion.dmsmt.entities.message.ColumnDefinition;
import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BodyDMSTable {
    private Context context;
    private MessageResult msg;
    private List<ReportDailySaleEntities>   listEntities;

    /**
     * Stores string properties by key. getProperty returns null for a key that was never set, as
     * HashMap does.
     */
    public class ListItem {
        private Map<String, String> properties = new HashMap<>();

        public String getProperty(String key) {
            return properties.get(key);
        }
        public void setProperty(String key, String val) {
            properties.put(key, val);
        }
    }

    /**
     * Needs msg.getData() to be non-empty and its row list non-null, otherwise get(0) or
     * row.size() throws. With zero columns or rows the loops do nothing.
     */
    public  BodyDMSTable(Context context, MessageResult msg, List<ReportDailySaleEntities> listEntities){
        this.context = context;
        this.msg = msg;
        this.listEntities = listEntities;

        List<DataResult> data = msg.getData();
        List<ColumnDefinition> col = data.get(0).getResultDefinition();
        List<List<Object>> row = data.get(0).getResultData();


        for(int col_i=0; col_i < col.size(); col_i++ ){
            for(int row_i=0; row_i < row.size(); row_i++ ){
                ListItem item = new ListItem();

            }

        }

    }

    public void setBodyTable(){
        List<DataResult> data = msg.getData();
        List<ColumnDefinition> col = data.get(0).getResultDefinition();



    }
}
