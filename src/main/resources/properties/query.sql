SELECT id, c_approve_date AS approve_date, c_approver_stake_holder AS approver_stake_holder, 
c_approver AS approver, c_approver_action AS approver_action, c_remark AS remark, 
CONCAT(TIMESTAMPDIFF(DAY, dateCreated, c_approve_date), ' Hari ', 
TIMESTAMPDIFF(HOUR, dateCreated, c_approve_date) - TIMESTAMPDIFF(DAY, dateCreated, c_approve_date) * 24, ' Jam ', 
TIMESTAMPDIFF(MINUTE, dateCreated, c_approve_date) - TIMESTAMPDIFF(HOUR, dateCreated, c_approve_date) * 60, ' Menit ') AS sla 
FROM app_fd_help_audit_trail WHERE c_process_id = ? ORDER BY dateCreated
