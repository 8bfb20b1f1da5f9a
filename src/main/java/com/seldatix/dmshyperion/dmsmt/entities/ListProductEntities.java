/*
 * Holds a list of ProductEntities, either parsed from a MessageResult or set to a fixed group list
 * by makeGroupProductList. The message constructor reads the product name, quantity and maximum
 * quantity from each row of the first data set. The no-argument constructor leaves data null until
 * makeGroupProductList or setData runs.
 */
package com.seldatix.dmshyperion.dmsmt.entities;

import com.seldatix.dmshyperion.dmsmt.entities.message.DataResult;
import com.seldatix.dmshyperion.dmsmt.entities.message.MessageResult;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListProductEntities implements Serializable {
    private List<ProductEntities> data;

    public ListProductEntities() {

    }

    public ListProductEntities(MessageResult msg) {
        data = new ArrayList<ProductEntities>();
        List<DataResult> da = msg.getData();
        if (da == null || da.size() == 0){
            return;
        }
        DataResult dataResult = da.get(0);
        List<List<Object>> resultData = dataResult.getResultData();
        if (resultData == null || resultData.size() == 0){
            return;
        }
        for (int i = 0; i < resultData.size(); i++) {
            // Integer.parseInt throws NumberFormatException when QUANTITY is null or not a whole
            // number, which aborts the whole constructor; MAX_QUANTITY on the next line is parsed
            // the same way.
            ProductEntities productEntities = new ProductEntities(0L,"PRODUCT_CODE", dataResult.getValByColName(i, "PRODUCT_NAME"), Integer.parseInt(dataResult.getValByColName(i, "QUANTITY")));
            productEntities.setMaxQuantity(Integer.parseInt(dataResult.getValByColName(i, "MAX_QUANTITY")));
            data.add(productEntities);
        }
    }

    /**
     * Discards any current contents and installs three entries with quantity 0, in the order HOP,
     * LOC, LO.
     */
    public void makeGroupProductList(){
        data = new ArrayList<>();
        ProductEntities hopSanPham = new ProductEntities(0L, "PRODUCT_CODE", "HOP", 0);
        data.add(hopSanPham);
        ProductEntities unitSanPham = new ProductEntities(0L, "PRODUCT_CODE", "LOC", 0);
        data.add(unitSanPham);
        ProductEntities barsSanPham = new ProductEntities(0L, "PRODUCT_CODE", "LO", 0);
        data.add(barsSanPham);
    }


    public List<ProductEntities> getData() {
        return data;
    }

    public void setData(List<ProductEntities> data) {
        this.data = data;
    }
}
