/*
 * Runs one level of a nested state machine. It holds the states added here, the current state, the
 * last composite state entered, one history pseudo state and the exit points. handleEvent and
 * enterState turn events into event queues. processQueue takes the head event and transitionTo
 * exits the old state, runs the effect and enters the new one. Unfinished queues are parked in a
 * message queue that processMessages drains recursively, and at most one queue may be parked at a
 * time. A state belongs to this machine when its owner is this object, or when one of its
 * ancestors is, as found by walking owner.model.
 */
package com.torvolio.ecg.pdf.buildconfig;

import java.util.ArrayList;

import jp.co.ixdadex.healthcare.communicationlibrary.statemachine.Exception.IllegalStateMachineException;

/**
 * @desc:  状态机
 */
public class StateMachine2 {

    /**
     * Null until the first transition; while it is null, handleEvent returns false and
     * enterInitialState acts.
     */
    public State currentState = null;

    /**
     * Updated whenever a CompositeState becomes current; start uses it as the target of its first
     * transition.
     */
    public State lastComposite = null;


    /**
     * Order matters: the first state added becomes the target of every exit point.
     */
    public final ArrayList<State> states = new ArrayList<>();

    public final ArrayList<ExitPoint> exitPoints = new ArrayList<>();

    public HistoryPseudoState historyState = null;

    public boolean historyRequested = false;

    public CompositeState model;

    public final InitialPseudoState initialPseudoState;

    /**
     * 在状态转换之前，确保该状态属于我们
     * @param event:  事件
     * @return
     */
    public final State transitionTo(StateEvent event)
    {
        // The target may sit deeper than this machine; the ancestor owned here becomes current,
        // and processQueue passes the event on to it.
        State notThis = findStateOwnedBy(event.target);
        if (notThis == null)
        {
            return null;
        }

        // The effect runs only when an existing state is left, between exit and enter; the first
        // transition runs no effect.
        if (currentState != null)
        {
            currentState.exit();
            event.runEffect();
        }
        currentState = notThis;
        if (currentState instanceof CompositeState)
        {
            // 节点是组合节点就记录为最后的组合节点
            lastComposite = currentState;
        }
        currentState.enter();
        return currentState;
    }

    /**
     * 启动状态机
     * @param messageQueue:  事件消息队列
     */
    public final void start(ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        // Precondition: lastComposite must be owned by this machine, or a current state must
        // already exist; otherwise transitionTo returns null and onStart is called on a null
        // currentState.
        transitionTo(new StateEvent(currentState, lastComposite, null, null, null));
        currentState.onStart(messageQueue);
        processMessages(messageQueue);
    }

    /**
     * 处理事件队列并更新消息队列
     * @param eventQueue:  事件队列
     * @param messageQueue: 消息队列
     * @return
     */
    public final boolean processQueue(ArrayList<StateEvent> eventQueue, ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        // A null or empty queue changes nothing and reports false.
        if ((eventQueue == null) || (eventQueue.size() == 0))
        {
            return false;
        }
        StateEvent event = eventQueue.get(0);
        if (event.target == null)
        {
            // 该事件为空事件，则直接移除
            event.runEffect();
            eventQueue.remove(0);
            // What remains becomes the single parked queue, and the processMessages call below
            // takes it out again and continues with the next event.
            if (eventQueue.size() != 0)
            {
                messageQueue.add(eventQueue);
            }
            // The effect may have made the current state's guarded completion pass.
            processMessages(messageQueue);
            return true;
        }

        if (transitionTo(event) != null)
        {
            // If the target is owned directly here, the event is done and removed. If it is
            // deeper, its ancestor was entered and the whole queue, head included, goes to
            // onEntered so the nested state can go on with it.
            if (currentState == event.target)
            {
                // 当前的状态改变了
                currentState.onEntered(null, messageQueue);
                eventQueue.remove(0);
                if (eventQueue.size() != 0)
                {
                    messageQueue.add(eventQueue);
                }
            }
            else
            {
                currentState.onEntered(eventQueue, messageQueue);
            }
            processMessages(messageQueue);
        }
        else
        {
            // 保存队列以备日后再处理
            messageQueue.add(eventQueue);
        }
        // True means the queue was taken, even when it was only parked because its target lies
        // outside this machine.
        return true;
    }

    /**
     * 处理消息队列
     * @param messageQueue：消息队列
     */
    public final void processMessages(ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        // A second parked queue means queues were added without being drained, and it is treated
        // as an illegal machine.
        if (messageQueue.size() > 1)
        {
            throw new IllegalStateMachineException("StateMachine is illegal");
        }
        else if (messageQueue.size() == 1)
        {
            ArrayList<StateEvent> eventQueue = messageQueue.get(0);
            // Cleared before processing so that processQueue can park the remainder again without
            // tripping the size check above.
            messageQueue.clear();
            processQueue(eventQueue, messageQueue);
        }

        // Runs after every drain, including each nested recursive one, so one event can trigger it
        // several times.
        if (currentState != null)
        {
            currentState.onMessagesProcessed(messageQueue);
        }
    }


    /**
     * 构造函数，初始化状态机
     * @param model: CompositeState
     */
    public StateMachine2(CompositeState model)
    {
        this.model = model;
        // Each machine gets its own initial pseudo state; addState later points its transition at
        // a state.
        this.initialPseudoState = new InitialPseudoState(this);
    }

    /**
     * 遍历该节点的上级节点是否在状态机路径上
     * @param state: 节点
     * @return
     */
    public final State findStateOwnedBy(State state)
    {
        // Example: if the target's owner is a nested machine whose model is owned here, that model
        // is returned. A walk that reaches an owner whose model is null ends with null.
        while (state != null)
        {
            if (state.owner == this)
            {
                return state;
            }
            state = state.owner.model;
        }
        return null;
    }


    public StateMachine getModel(){
        return this.model.machine;
    }

    /**
     * 切换状态
     * @param to:  目标状态
     * @param messageQueue: 消息队列
     * @return
     */
    public final boolean enterState(State to, ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        // Wraps one event from the current state to the given state and runs it at once as a
        // one-event queue.
        StateEvent event = new StateEvent(currentState, to, null, null, null);
        ArrayList<StateEvent> eventQueue = new ArrayList<>();
        eventQueue.add(event);
        return processQueue(eventQueue, messageQueue);
    }


    /**
     * 处理事件
     * @param event:  事件
     * @param messageQueue: 消息队列
     * @return
     */
    public final boolean handleEvent(Object event, ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        if (currentState == null)
        {
            // 初始状态还没有建立
            return false;
        }
        // A state that consumes the event itself stays current, and only parked messages are
        // drained. Otherwise it supplies a transition queue for the event, and a null or empty one
        // gives false.
        if (currentState.consumeEvent(event, messageQueue))
        {
            processMessages(messageQueue);
            return true;
        }
        return processQueue(currentState.getTransitionQueue(event), messageQueue);
    }


    /**
     * 进入初始状态
     * @param messageQueue: 堆栈（消息队列）
     */
    public final void enterInitialState(ArrayList<ArrayList<StateEvent>> messageQueue)
    {
        // Acts only before any state is current; later calls do nothing.
        if ((currentState == null) && (initialPseudoState != null))
        {
            enterState(initialPseudoState, messageQueue);
        }
    }

    /**
     * 查找目标状态是否在状态机的路径之上
     * @param inquiryState: 目标节点
     * @return
     */
    public final boolean isInState(State inquiryState)
    {
        if (inquiryState == null)
        {
            return false;
        }
        State notThis = findStateOwnedBy(inquiryState);
        // True when the state, or any ancestor on its owner chain, belongs to this machine.
        return notThis != null ? true : false;
    }

    /**
     * 添加节点
     * @param item: 待添加节点
     */
    public final void addState(State item)
    {
        // A final state only sets the flag (the region then completes only in it); a second
        // history pseudo state is rejected.
        if (item instanceof EndState)
        {
            historyRequested = true;
        }
        else if (item instanceof HistoryPseudoState)
        {
            if (historyState != null)
            {
                throw new IllegalStateMachineException("State has already history pseudo state");
            }
            historyState = (HistoryPseudoState)item;
        }
        else if (item instanceof ExitPoint)
        {
            exitPoints.add((ExitPoint)item);
            // An exit point added after some state exists targets the first state at once; one
            // added earlier is wired by the loop below.
            if (states.size() != 0)
            {
                ((ExitPoint)item).setTarget(states.get(0), null, null);
            }
        }

        // With exactly one state already stored, the initial pseudo state's transition is pointed
        // at the item now being added, the second state.
        if (states.size() == 1)
        {
            if (initialPseudoState != null)
            {
                initialPseudoState.setTransition(null, item, null, null);
            }
        }

        states.add(item);
        // Once the first state is stored, every exit point added before it receives it as its
        // target.
        if (states.size() == 1)
        {
            for (ExitPoint exit : exitPoints)
            {
                exit.setTarget(states.get(0), null, null);
            }
        }
    }

    /**
     * 返回状态机当前状态
     * @return
     */
    public final String describeState()
    {
        // Gives an empty string when there are no states or none is current; otherwise the current
        // state's name in brackets, such as "[Idle]".
        if (states.size() == 0)
        {
            return "";
        }
        else if (currentState == null)
        {
            return "";
        }
        else
        {
            return "[" + currentState.getName() + "]";
        }
    }


    /**
     * 判断是否在运行
     * @return
     */
    public synchronized boolean isRunning()
    {
        // Synchronized on this machine, but the answer comes from the model's machine.
        return getModel().isRunning();
    }

}
