/*
 * Holds the /insertData request body as nested types: one User, a list of Transaction, and a
 * Parameter list inside each Transaction. Every field is private and none of the nested classes
 * declares a method.
 */
package id.co.valroza.asc.maintenance.plugin.model;

import java.util.List;

/**
 * Body of /insertData: the user who patrolled and one transaction per tag number checked.
 */
public class InsertDataModel {
    private User user;
    private List<Transaction> transactions;

    public static class User {
        private String nama_staff;
        private String department;
        private String email;
        private String username;
    }

    /**
     * Each Transaction carries ids together with their names (plant, area, equipment group,
     * document, equipment type, tag number, check point type), so a record needs no further
     * lookup.
     */
    public static class Transaction {
        private String plant_id;
        private String plant_name;
        private String area_id;
        private String area_name;
        private String nfc_code;
        private String equipment_group_id;
        private String equipment_group_name;
        private String document_id;
        private String document_name;
        private String equipment_type_id;
        private String equipment_type_name;
        private String tagno_id;
        private String tagno_name;
        private String photo;
        private String reason_equipment_off;
        private String datetime;
        /**
         * replaced_part holds several entries, while note_replaced_part is a single text.
         */
        private List<String> replaced_part;
        private String note_replaced_part;
        private String equipment_status;
        private String service;
        private String fluid_name;
        private String check_point_type_id;
        private String check_point_type_name;
        /**
         * Each transaction has its own parameter readings.
         */
        private List<Parameter> parameter;
    }

    public static class Parameter {
        private String parameter_id;
        private String parameter_name;
        private String unit;
        private String form_type;
        /**
         * The limits are kept as strings, so any numeric check must parse them first.
         */
        private String min_value;
        private String max_value;
        private String correct_option;
        private String option_value;
        /**
         * Each reading has its own datetime, status, photo and status_patrol, separate from those
         * of its transaction.
         */
        private String datetime;
        private String status;
        private String photo;
        private String status_patrol;
        private String value;
        private String after_replacement;
        private String reason_abnormal;
        private String gap;
        private String value_after_replacement;
    }
}
