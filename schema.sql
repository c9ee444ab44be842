-- Every table that the plugins read or write, with the columns that their code names.
-- In the platform the dir_ tables come with it and the app_fd_ tables from the apps' forms.
CREATE TABLE IF NOT EXISTS dir_department (
    id VARCHAR(255),
    name VARCHAR(255),
    description VARCHAR(255),
    organizationId VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS dir_user (
    id VARCHAR(255),
    username VARCHAR(255),
    password VARCHAR(255),
    firstName VARCHAR(255),
    lastName VARCHAR(255),
    email VARCHAR(255),
    active VARCHAR(255),
    timeZone VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS dir_employment (
    id VARCHAR(255),
    userId VARCHAR(255),
    employeeCode VARCHAR(255),
    departmentId VARCHAR(255),
    organizationId VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS dir_user_role (
    roleId VARCHAR(255),
    userId VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_import_data (
    id VARCHAR(255),
    c_file VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_help_request (
    id VARCHAR(255),
    dateCreated DATETIME
);
CREATE TABLE IF NOT EXISTS app_fd_help_audit_trail (
    id VARCHAR(255),
    dateCreated DATETIME,
    c_process_id VARCHAR(255),
    c_approve_date DATETIME,
    c_approver_stake_holder VARCHAR(255),
    c_approver VARCHAR(255),
    c_approver_action VARCHAR(255),
    c_remark VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_cmts (
    id VARCHAR(255),
    c_item_no VARCHAR(255),
    c_date VARCHAR(255),
    c_title VARCHAR(255),
    c_responsibility VARCHAR(255),
    c_plant VARCHAR(255),
    c_category VARCHAR(255),
    c_founder VARCHAR(255),
    c_hazard_class VARCHAR(255),
    c_source_code VARCHAR(255),
    c_due_date VARCHAR(255),
    c_status VARCHAR(255),
    c_pic_safety VARCHAR(255),
    c_safcoord_variable VARCHAR(255),
    c_resp_dept_manager VARCHAR(255),
    c_div_manager VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_cmts_employee (
    c_username VARCHAR(255),
    c_position VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_vcm_mst_cpl (
    id VARCHAR(255),
    c_code_cpl VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_vcm_mst_equipment (
    id VARCHAR(255),
    c_parent_id VARCHAR(255),
    c_no VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_vcm_signup (
    c_username VARCHAR(255),
    c_level VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_vcm_mst_role (
    c_role_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_signup (
    id VARCHAR(255),
    c_username VARCHAR(255),
    c_password VARCHAR(255),
    c_new_password VARCHAR(255),
    c_change_password VARCHAR(255),
    c_name VARCHAR(255),
    c_role VARCHAR(255),
    c_email VARCHAR(255),
    c_department VARCHAR(255),
    c_status VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_department (
    c_department_code VARCHAR(255),
    c_allow VARCHAR(255),
    c_ins_replacement_parameter VARCHAR(255),
    c_conditional_sync VARCHAR(255),
    c_multiple_patrol VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_role (
    id VARCHAR(255),
    c_role_name VARCHAR(255),
    c_autocode VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_plant (
    id VARCHAR(255),
    c_plant VARCHAR(255),
    c_department VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_area (
    id VARCHAR(255),
    c_area VARCHAR(255),
    c_nfc VARCHAR(255),
    c_parent_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_dcm (
    id VARCHAR(255),
    c_document_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_eqgroup (
    id VARCHAR(255),
    c_eq_group VARCHAR(255),
    c_document VARCHAR(255),
    c_parent_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_cp_type (
    id VARCHAR(255),
    c_check_point_type_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_eqg_type (
    id VARCHAR(255),
    c_eqp_type VARCHAR(255),
    c_check_point_type VARCHAR(255),
    c_parent_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_tagno (
    id VARCHAR(255),
    c_tagno VARCHAR(255),
    c_service VARCHAR(255),
    c_fluid VARCHAR(255),
    c_parent_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_type (
    c_autocode VARCHAR(255),
    c_type VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_option (
    c_autocode VARCHAR(255),
    c_service_option VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_unit (
    c_autocode VARCHAR(255),
    c_unit VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_mstr_param (
    id VARCHAR(255),
    c_autocode VARCHAR(255),
    c_ins_parameter VARCHAR(255),
    c_parameter_eqp VARCHAR(255),
    c_unit VARCHAR(255),
    c_form_type VARCHAR(255),
    c_option_value VARCHAR(255),
    c_min_value VARCHAR(255),
    c_max_value VARCHAR(255),
    c_correct_option VARCHAR(255),
    c_mandatory VARCHAR(255),
    c_cc_allowance VARCHAR(255),
    c_parent_id VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_user_transaction (
    id VARCHAR(255),
    c_nama VARCHAR(255),
    c_department VARCHAR(255),
    c_email VARCHAR(255),
    c_username VARCHAR(255),
    dateCreated DATETIME,
    c_date DATETIME,
    c_status_user_patrol VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_photo (
    id VARCHAR(255),
    c_photo LONGTEXT,
    c_reason_equipment_off VARCHAR(255),
    dateCreated DATETIME,
    c_date_equipment_off VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_replaced_part (
    id VARCHAR(255),
    c_replaced_part VARCHAR(255),
    c_note_replaced_part VARCHAR(255),
    dateCreated DATETIME
);
CREATE TABLE IF NOT EXISTS app_fd_dca_transaction (
    id VARCHAR(255),
    c_parent_id VARCHAR(255),
    c_plant_id VARCHAR(255),
    c_plant_name VARCHAR(255),
    c_area_id VARCHAR(255),
    c_area_name VARCHAR(255),
    c_nfc_code VARCHAR(255),
    c_equipment_group_id VARCHAR(255),
    c_equipment_group_name VARCHAR(255),
    c_document_id VARCHAR(255),
    c_document_name VARCHAR(255),
    c_equipment_type_id VARCHAR(255),
    c_equipment_type_name VARCHAR(255),
    c_tagno_id VARCHAR(255),
    c_tagno_name VARCHAR(255),
    c_parameter_id VARCHAR(255),
    c_parameter_name VARCHAR(255),
    c_unit VARCHAR(255),
    c_form_type VARCHAR(255),
    c_min_value VARCHAR(255),
    c_max_value VARCHAR(255),
    c_correct_option VARCHAR(255),
    c_option_value VARCHAR(255),
    c_date DATETIME,
    c_photo_id VARCHAR(255),
    c_photo LONGTEXT,
    c_status VARCHAR(255),
    c_status_patrol VARCHAR(255),
    c_value VARCHAR(255),
    c_after_replacement VARCHAR(255),
    c_reason_abnormal VARCHAR(255),
    dateCreated DATETIME,
    c_cc_allowance VARCHAR(255),
    c_value_after_replacement VARCHAR(255),
    c_replaced_part_id VARCHAR(255),
    c_equipment_status VARCHAR(255),
    c_service VARCHAR(255),
    c_fluid VARCHAR(255),
    c_id_check_point_name VARCHAR(255),
    c_check_point_type_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_dca_rsn_transaction (
    id VARCHAR(255),
    c_parent_id VARCHAR(255),
    c_status_patrol VARCHAR(255),
    c_photo LONGTEXT,
    c_reason VARCHAR(255),
    c_location VARCHAR(255),
    c_date_reason DATETIME,
    dateCreated DATETIME
);
CREATE TABLE IF NOT EXISTS app_fd_sp_import_checklist (
    c_checklistdatafile VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_sp_signup_android (
    c_nik VARCHAR(255),
    c_password VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_sp_mst_user_role (
    id VARCHAR(255),
    c_role VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_sp_mst_user (
    c_parent_id VARCHAR(255),
    c_username VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_sp_mst_role (
    c_role_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_wms_rspp_material (
    c_size_dimension VARCHAR(255),
    c_basic_material VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS app_fd_wms_inv_material (
    c_size_dimension VARCHAR(255),
    c_basic_material VARCHAR(255),
    c_status VARCHAR(255)
);
