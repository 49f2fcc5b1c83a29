/*
 * Wraps the outcome of a validation step as one of six actions paired with a message. The
 * constructor is private, so instances come only from the static factories. Every factory except
 * reject supplies its own fixed message. Callers inspect the result through the is-checks or
 * through canUpload, which sorts the actions into ones that allow upload and ones that don't.
 */
package com.torvolio.ecgpatch.connector.validation;

public class ValidationDecision {

    public enum Action {
        PASS,
        ALLOW_UPLOAD,
        RETRY,
        REJECT,
        CONTINUE_NEXT,
        ALLOW_UPLOAD_WITH_PAGE_CLEANUP
    }

    private final Action action;
    private final String message;

    private ValidationDecision(Action action, String message) {
        this.action = action;
        this.message = message;
    }

    public static ValidationDecision pass() {
        return new ValidationDecision(Action.PASS, "校验通过");
    }

    public static ValidationDecision retry() {
        return new ValidationDecision(Action.RETRY, "校验失败，需要重试");
    }

    public static ValidationDecision allowUpload() {
        return new ValidationDecision(Action.ALLOW_UPLOAD, "校验失败但策略允许上传");
    }

    /**
     * The only factory whose message comes from the caller. The message is stored as given, so
     * null passes through unchanged.
     */
    public static ValidationDecision reject(String message) {
        return new ValidationDecision(Action.REJECT, message);
    }

    public static ValidationDecision continueNext() {
        return new ValidationDecision(Action.CONTINUE_NEXT, "继续下一步校验");
    }

    public static ValidationDecision allowUploadWithPageCleanup() {
        return new ValidationDecision(Action.ALLOW_UPLOAD_WITH_PAGE_CLEANUP, "校验失败达到最大重试次数，剔除错误分页后上传");
    }

    public Action getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }

    public boolean isPass() {
        return action == Action.PASS;
    }

    public boolean isRetry() {
        return action == Action.RETRY;
    }

    public boolean isAllowUploadWithPageCleanup() {
        return action == Action.ALLOW_UPLOAD_WITH_PAGE_CLEANUP;
    }

    /**
     * True for four of the six actions. RETRY and REJECT are the only ones that block upload, so
     * CONTINUE_NEXT counts as uploadable here.
     */
    public boolean canUpload() {
        return action == Action.PASS || action == Action.ALLOW_UPLOAD || action == Action.CONTINUE_NEXT
                || action == Action.ALLOW_UPLOAD_WITH_PAGE_CLEANUP;
    }
}
