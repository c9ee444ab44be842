package id.co.valroza.asc.maintenance.plugin.model;

/**
 * Body of /insertDataCannotPatrol: the user who could not patrol and the reason.
 */
public class InsertCantPatrolModel {
    private User user;
    private ReasonTransactions reason_transactions;

    public static class User {
        private String nama_staff;
        private String department;
        private String email;
        private String username;
    }

    public static class ReasonTransactions {
        private String status_patrol;
        private String photo;
        private String reason;
        private String location;
    }
}
