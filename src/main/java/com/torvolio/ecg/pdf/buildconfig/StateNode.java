/*
 * A state that owns an ordered list of transitions to other states. Transitions can be added only
 * while the machine is not running. When the node is active, the first transition that reports a
 * non-null target list supplies the active targets.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

/**
 * 状态节点类。<br/>
 * 每个节点可以有多个变迁，[事件<->下一个状态<->事件处理器]。
 * 状态机活动期间，不能添加变迁。
 * <br/>
 */
public abstract class StateNode extends State {

    /**
     * 构造函数。
     *
     * @param machine 状态机
     * @param name    状态名称
     */
    public StateNode(final StateMachine2 machine, final String name) {
        super(machine, name);

    }

    /**
     * Transitions are kept in the order they were added, and that order decides which one wins in
     * getActiveTransactions.
     */
    public final ArrayList<StateEvent> transactions = new ArrayList<>();   // 变迁序列

    /**
     * 节点激活时，返回第一个目标列表不为空的变迁的目标列表。
     *
     * @return 目标列表，没有时返回null
     */
    @Override
    public final ArrayList<StateEvent> getActiveTransactions() {
        // Null entries are skipped. If the node is inactive, no entry qualifies and the result is
        // null.
        for (StateEvent transaction : transactions) {
            if (transaction != null && this.isActive()) {
                ArrayList<StateEvent> targets = transaction.getTargets();
                if (targets != null) {
                    return targets;
                }
            }
        }

        return null;
    }

    /**
     * 向状态机添加一个事件-状态变迁。
     *
     * @param cond      事件触发条件
     * @param target    下一个状态节点
     * @param handler   事件触发处理器
     * @param condition 条件
     * @return 添加的状态事件
     */
    public final StateEvent createTransaction(final ConditionGuard cond, final State target, final EventHandler handler, final String condition) {
        // A null target is rejected before the machine state is checked.
        if (target == null) {
            throw new IllegalArgumentException("setTransaction's argument is illegal");
        }
        if (machine.isRunning()) throw new IllegalStateException("State Machine is active");

        // The new transition records this node as its source, along with the target, handler,
        // guard and condition string, and is appended last.
        StateEvent transaction = new StateEvent(this, target, handler, cond, condition);
        transactions.add(transaction);
        return transaction;
    }

}
