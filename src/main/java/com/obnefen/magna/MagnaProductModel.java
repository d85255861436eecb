/*
 * Carries one product's data for MagnaDBHelper in one of two shapes: a product number and
 * production code with defect and notify flags, or a single combined key with a notify flag. The
 * int getters and setters convert the flags to and from the 0 or 1 integers stored in SQLite.
 */
package com.obnefen.magna;

public class MagnaProductModel {

    private String productSerialnoAndNumberAndCode;

    /**
     * Package-private so MagnaDBHelper in the same package reads them directly.
     */
    String productNumber;
    String productionCode;
    /**
     * Both flags start false; the Boolean setters accept null, after which the matching int getter
     * throws NullPointerException when unboxing.
     */
    Boolean isDefective = false;
    Boolean notify = false;

    public String getProductSerialnoAndNumberAndCode() {
        return productSerialnoAndNumberAndCode;
    }

    public void setProductSerialnoAndNumberAndCode(String productSerialnoAndNumberAndCode) {
        this.productSerialnoAndNumberAndCode = productSerialnoAndNumberAndCode;
    }

    public String getProductNumber() {
        return productNumber;
    }

    public void setProductNumber(String productNumber) {
        this.productNumber = productNumber;
    }

    public String getProductionCode() {
        return productionCode;
    }

    public void setProductionCode(String productionCode) {
        this.productionCode = productionCode;
    }

    public Boolean getIsDefective() {
        return isDefective;
    }

    public int getIsDefectiveInt(){
        if(isDefective){
            return 1;
        }else {
            return 0;
        }
    }

    public void setIsDefective(Boolean isDefective) {
        this.isDefective = isDefective;
    }

    /**
     * Only 0 and 1 change the flag; for example 2 or -1 leaves the previous value in place.
     */
    public void setIsDefective(int isDefective){

        if(isDefective==0){
            this.isDefective = false;
        }else if(isDefective==1){
            this.isDefective = true;
        }
    }

    public Boolean getNotify() {
        return notify;
    }

    public int getNotifyInt(){
        if(notify){
            return 1;
        }else {
            return 0;
        }
    }

    public void setNotify(Boolean notify) {
        this.notify = notify;
    }

    public void setNotify(int notify){

        if(notify==0){
            this.notify = false;
        }else if(notify==1){
            this.notify = true;
        }
    }
}
