/*
 * Builds a SQL statement and call flags from named arguments read with getArgument: "sql" and
 * "arguments" form the statement, and "noResult", "continueOnError" and "inTransaction" are flags.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.List;

public abstract class SqlMethodCall implements SqlCall {

  @Override
  public SqlStatement getSqlStatement() {
    return new SqlStatement(getSqlText(), getSqlArguments());
  }

  @Override
  public boolean isNoResult() {
    // Only Boolean TRUE counts; an absent, null or non-Boolean value gives false.
    return Boolean.TRUE.equals(getArgument("noResult"));
  }

  @Override
  public boolean isContinueOnError() {
    return Boolean.TRUE.equals(getArgument("continueOnError"));
  }

  @Override
  public Boolean getInTransaction() {
    // Unlike the two flags above, this can return null, so unset and false can be told apart.
    return getBooleanArgument("inTransaction");
  }

  private Boolean getBooleanArgument(String name) {
    Object value = getArgument(name);
    return value instanceof Boolean ? (Boolean) value : null;
  }

  private String getSqlText() {
    // A null argument stays null; a non-String value throws ClassCastException.
    return (String) getArgument("sql");
  }

  @SuppressWarnings("unchecked")
  private List<Object> getSqlArguments() {
    return (List<Object>) getArgument("arguments");
  }

  protected abstract SqlDatabase getDatabase();
}
