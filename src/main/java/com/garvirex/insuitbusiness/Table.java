/*
 * Holds a table's name, id and integer status with plain getters and setters.
 */
package com.garvirex.insuitbusiness;

public class Table {

    public String table_name, table_id;
    public int table_status;

    public Table(String tbname, String tbid, String tbstatus){
        this.table_name = tbname;
        this.table_id = tbid;
        // The status arrives as text and is parsed here; a null or non-numeric value throws
        // NumberFormatException, so no Table is created.
        this.table_status = Integer.parseInt(tbstatus);
    }

    public void setTableName(String name){
        this.table_name = name;
    }

    public void setTableId(String id){
        this.table_id = id;
    }

    public void setTableStatus(int status){
        this.table_status = status;
    }

    public String getTableName(){
        return table_name;
    }

    public String getTableId(){
        return table_id;
    }

    public int getTableStatus(){
        return table_status;
    }

}
