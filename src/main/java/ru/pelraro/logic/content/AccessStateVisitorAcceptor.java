/*
 * acceptVisitor passes each access event it holds to the visitor's visit.
 */
package ru.pelraro.logic.content;

/** Holds accesses to the mailbox and shows the ones it holds to a visitor. */
public interface AccessStateVisitorAcceptor {

    void acceptVisitor(Visitor visitor);

    interface Visitor {
        void visit(BaseAccessEvent<?, ?> event);
    }
}
