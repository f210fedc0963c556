/*
 * Defines the key that identifies an action area while a script is processed: keys form a tree
 * through getParent, every key in one tree shares the root given by getRoot, and each key carries
 * a Type. Each Type constant may name an IContext.Action, and getAction returns null for constants
 * declared without one. The static type sets and ElementConstraint constants sort keys by Type, so
 * callers can test a key or walk up its parent chain with upTo until a key of a wanted type is
 * reached. Keys are Serializable and Comparable, and implementations decide the ordering.
 */
package com.fenvetro.tos.thinkscript.script;

import com.fenvetro.tos.thinkscript.script.IContext.Action;
import com.fenvetro.tos.thinkscript.script.util.ActionKeyTypeElementConstraint;
import com.fenvetro.tos.thinkscript.script.util.ElementConstraint;

import java.io.Serializable;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see ActionRecord
 */
public interface ActionKey extends Serializable, Comparable<ActionKey> {

    /**
     * Member types of the expression kinds. The six EXPR_*_MEMBER entries all carry
     * Action.PRE_OPERATION, while BETWEEN_PARAMETER carries BETWEEN_AFTER_FIRST and WITHIN_MEMBER
     * carries ON_WITHIN.
     */
    static final Set<Type> EXPR_SECOND_PART = EnumSet.of(Type.EXPR_RELATIONAL_MEMBER,
            Type.EXPR_LOGIC_MEMBER, Type.EXPR_ALGEBRAIC_MEMBER, Type.EXPR_OR_MEMBER, Type.EXPR_AND_MEMBER, Type.EXPR_MULT_MEMBER,
            Type.BETWEEN_PARAMETER, Type.WITHIN_MEMBER);
    /**
     * Opening types of the same expression kinds. The six EXPR_* entries carry
     * Action.BEFORE_OPERATION, WITHIN carries BEFORE_WITHIN and BETWEEN_PROXY carries none.
     * BEFORE_OPERATIONS accepts exactly the keys whose type is in this set.
     */
    static final Set<Type> EXPR_FIRST_PART = EnumSet.of(Type.EXPR_RELATIONAL,
            Type.EXPR_LOGIC, Type.EXPR_ALGEBRAIC, Type.EXPR_OR, Type.EXPR_AND, Type.EXPR_MULT, Type.BETWEEN_PROXY, Type.WITHIN);
    /**
     * Holds only the six EXPR_*_END types, all mapped to Action.AFTER_OPERATION. WITHIN_END is not
     * among them, although WITHIN and WITHIN_MEMBER appear in the other two sets.
     */
    static final Set<Type> EXPR_CLOSING = EnumSet.of(Type.EXPR_RELATIONAL_END,
            Type.EXPR_LOGIC_END, Type.EXPR_ALGEBRAIC_END, Type.EXPR_OR_END, Type.EXPR_AND_END, Type.EXPR_MULT_END);

    static final ElementConstraint<ActionKey> BEFORE_BETWEEN = new ActionKeyTypeElementConstraint(Type.BEFORE_BETWEEN);
    /**
     * Built from two types: BETWEEN_PROXY, which belongs to EXPR_FIRST_PART, and
     * BETWEEN_PARAMETER, which belongs to EXPR_SECOND_PART.
     */
    static final ElementConstraint<ActionKey> BETWEEN_KEY = new ActionKeyTypeElementConstraint(Type.BETWEEN_PROXY, Type.BETWEEN_PARAMETER);
    /**
     * Built from ON_INPUT_ENUM and DEF_DECLARATION, not from the BEFORE_INPUT_ENUM type that
     * shares this constant's name.
     */
    static final ElementConstraint<ActionKey> BEFORE_INPUT_ENUM = new ActionKeyTypeElementConstraint(Type.ON_INPUT_ENUM, Type.DEF_DECLARATION);

    static final ElementConstraint<ActionKey> BEFORE_UNARY = new ActionKeyTypeElementConstraint(Type.BEFORE_UNARY);
    /**
     * Anonymous constraint that accepts a key whose type is in EXPR_FIRST_PART, so it matches the
     * opening key of any of those expression kinds. A null element fails with NullPointerException
     * on getType.
     */
    static final ElementConstraint<ActionKey> BEFORE_OPERATIONS = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return EXPR_FIRST_PART.contains(element.getType());
        }
    };
    static final ElementConstraint<ActionKey> SWITCH = new ActionKeyTypeElementConstraint(Type.BEFORE_SWITCH);
    static final ElementConstraint<ActionKey> VARIABLE_ACCESS_KEY = new ActionKeyTypeElementConstraint(Type.VARIABLE_ACCESS);
    static final ElementConstraint<ActionKey> ASSIGNMENT = new ActionKeyTypeElementConstraint(Type.BEFORE_ASSIGNMENT);

    /**
     * IF_BRANCH is body of sti-if operator
     */
    static final ElementConstraint<ActionKey> IF_BRANCH = new ActionKeyTypeElementConstraint(Type.IF_BRANCH);
    /**
     * Built from IF_BRANCH and IF_EXPRESSION, covering both the statement form mapped to
     * AFTER_IF_STATEMENT and the conditional expression mapped to AFTER_IF.
     */
    static final ElementConstraint<ActionKey> IF = new ActionKeyTypeElementConstraint(Type.IF_BRANCH, Type.IF_EXPRESSION);
    static final ElementConstraint<ActionKey> TUPLE_ELEMENT = new ActionKeyTypeElementConstraint(Type.TUPLE_ELEMENT);
    static final ElementConstraint<ActionKey> BEFORE_SCRIPT_PARAM = new ActionKeyTypeElementConstraint(Type.BEFORE_SCRIPT_PARAM);
    static final ElementConstraint<ActionKey> BEFORE_FUNCTION_PARAMETER = new ActionKeyTypeElementConstraint(Type.BEFORE_FUNCTION_PARAMETER);

    /**
     * Types treated as nesting keys: TUPLE_ELEMENT, whose parent ActionKeyImpl.create checks
     * against FUNCTION_CALL_KEY, and BEFORE_FUNCTION_CALL itself.
     */
    static final Set<Type> NESTING_KEY_TYPES = EnumSet.of(
            Type.TUPLE_ELEMENT, Type.BEFORE_FUNCTION_CALL);

    /**
     * Accepts keys whose own type is in NESTING_KEY_TYPES. Adding a type to that set widens this
     * constraint with no other change.
     */
    static final ElementConstraint<ActionKey> NESTING_KEY = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return NESTING_KEY_TYPES.contains(element.getType());
        }
    };

    /**
     * The six types that make up a fold construct, from BEFORE_FOLDING to AFTER_FOLDING.
     * BEFORE_FOLDING_ACCUMULATOR_INITIAL and FOLD_VARIABLE_DECLARATION are not included, so
     * FOLD_KEY rejects them.
     */
    static final Set<Type> FOLD_KEY_TYPES = EnumSet.of(
            Type.BEFORE_FOLDING, Type.BEFORE_FOLD_FROM, Type.BEFORE_FOLD_TO,
            Type.BEFORE_FOLDING_EXPRESSION, Type.BEFORE_FOLD_WHILE, Type.AFTER_FOLDING);

    /**
     * Set-based like NESTING_KEY: it checks only the key's own type, not the types of its parents.
     */
    static final ElementConstraint<ActionKey> FOLD_KEY = new ElementConstraint<ActionKey>() {
        @Override
        public boolean isAcceptable(ActionKey element) {
            return FOLD_KEY_TYPES.contains(element.getType());
        }
    };

    /**
     * These four constants are marked public, but every field of an interface is public static
     * final either way, so the modifiers change nothing.
     */
    public static final ElementConstraint<ActionKey> BEFORE_FUNCTION_CALL =
            new ActionKeyTypeElementConstraint(Type.BEFORE_FUNCTION_CALL);
    public static final ElementConstraint<ActionKey> BEFORE_FUNCTION_INDEXER =
            new ActionKeyTypeElementConstraint(Type.BEFORE_FUNCTION_INDEXER);
    public static final ElementConstraint<ActionKey> AFTER_FUNCTION_INDEXER =
            new ActionKeyTypeElementConstraint(Type.AFTER_FUNCTION_INDEXER);
    public static final ElementConstraint<ActionKey> FUNCTION_STATEMENT =
            new ActionKeyTypeElementConstraint(Type.FUNCTION_STATEMENT);

    /**
     * Each constant may name the IContext.Action it stands for. Several constants share one
     * action: BODY and NEW_STATEMENT both map to NEW_STATEMENT, and ON_INPUT_ENUM and INPUT_STRING
     * both map to INPUT_STRING, so an action does not identify a single type.
     */
    enum Type {
        NULL, IF_EXPRESSION(Action.AFTER_IF),

        /**
         * Constant expression forming IF part of conditional expression
         */
        IF_EXPRESSION_PART(Action.BEFORE_IF), IF_EXPRESSION_AFTER_THEN(Action.AFTER_IF_THEN), IF_EXPRESSION_AFTER_ELSE(Action.AFTER_IF_ELSE),

        /**
         * Each expression kind has three types: the opener maps to BEFORE_OPERATION, the member to
         * PRE_OPERATION and the end to AFTER_OPERATION. The action alone therefore does not tell
         * which kind of expression is meant.
         */
        EXPR_LOGIC(Action.BEFORE_OPERATION), EXPR_LOGIC_MEMBER(Action.PRE_OPERATION), EXPR_LOGIC_END(Action.AFTER_OPERATION),
        EXPR_OR(Action.BEFORE_OPERATION), EXPR_OR_MEMBER(Action.PRE_OPERATION), EXPR_OR_END(Action.AFTER_OPERATION),
        EXPR_RELATIONAL(Action.BEFORE_OPERATION), EXPR_RELATIONAL_MEMBER(Action.PRE_OPERATION), EXPR_RELATIONAL_END(Action.AFTER_OPERATION),
        EXPR_AND(Action.BEFORE_OPERATION), EXPR_AND_MEMBER(Action.PRE_OPERATION), EXPR_AND_END(Action.AFTER_OPERATION),
        EXPR_MULT(Action.BEFORE_OPERATION), EXPR_MULT_MEMBER(Action.PRE_OPERATION), EXPR_MULT_END(Action.AFTER_OPERATION),
        EXPR_ALGEBRAIC(Action.BEFORE_OPERATION), EXPR_ALGEBRAIC_MEMBER(Action.PRE_OPERATION), EXPR_ALGEBRAIC_END(Action.AFTER_OPERATION),
        WITHIN(Action.BEFORE_WITHIN), WITHIN_MEMBER(Action.ON_WITHIN), WITHIN_END(Action.AFTER_WITHIN),
        EXPR_ELEMENT(Action.BEFORE_TUPLE), AFTER_EXPR_ELEMENT(Action.AFTER_TUPLE),

        /**
         * Declared with no action, so getAction returns null. The same holds for NULL, REFERENCE,
         * BEFORE_CASE, AFTER_CASE, INPUT, FULL_EXPR, BEFORE_FUNCTION_INDEXER,
         * AFTER_FUNCTION_INDEXER, TUPLE_ELEMENT, BETWEEN_PROXY, FOLD_VARIABLE_DECLARATION,
         * INPUT_CONST, INVALID and PROFILE_DECLARATION.
         */
        BEFORE_FUNCTION_CALL,
        AFTER_FUNCTION_CALL(Action.AFTER_FUNCTION_CALL),

        FUNCTION_STATEMENT(Action.BEFORE_FUNCTION_STATEMENT), AFTER_FUNCTION_STATEMENT(Action.AFTER_FUNCTION_STATEMENT),

        REFERENCE, AFTER_REFERENCE(Action.AFTER_SCRIPT_REFERENCE), CONST_REFERENCE(Action.CONST_REFERENCE),

        BEFORE_CASE, AFTER_CASE,

        BEFORE_SWITCH(Action.BEFORE_SWITCH), AFTER_SWITCH_ARG(Action.AFTER_SWITCH_ARG), AFTER_SWITCH(Action.AFTER_SWITCH),

        VARIABLE_ACCESS(Action.VARIABLE_ACCESS),
        INPUT, BEFORE_REC_ENUM(Action.BEFORE_ENUM), AFTER_REC_ENUM(Action.AFTER_ENUM),
        BEFORE_INPUT_ENUM(Action.BEFORE_INPUT_ENUM), AFTER_INPUT_ENUM(Action.AFTER_INPUT_ENUM), 
        PREDEFINED_CONSTANT_DECLARATION(Action.PREDEFINED_CONSTANT_DECLARATION), 
        STRING_DECLARATION(Action.STRING_DECLARATION), 
        DEF_DECLARATION(Action.DEF_DECLARATION), 
        BETWEEN_PARAMETER(Action.BETWEEN_AFTER_FIRST), BETWEEN_2ND_PARAMETER(Action.BETWEEN_AFTER_SECOND),
        FULL_EXPR, VARIABLE_INDEXER(Action.BEFORE_VARIABLE_INDEXER), AFTER_VARIABLE_INDEXER(Action.AFTER_VARIABLE_INDEXER),

        BEFORE_FUNCTION_INDEXER,
        AFTER_FUNCTION_INDEXER,
        BEFORE_FUNCTION_PARAMETER(Action.BEFORE_FUNCTION_PARAMETER), AFTER_FUNCTION_PARAMETER(Action.AFTER_FUNCTION_PARAMETER),

        /**
         * TUPLE_ELEMENT_END reuses AFTER_FUNCTION_PARAMETER, the same action that the
         * AFTER_FUNCTION_PARAMETER type carries.
         */
        TUPLE_ELEMENT, TUPLE_ELEMENT_END(Action.AFTER_FUNCTION_PARAMETER),


        BEFORE_SCRIPT_PARAM(Action.BEFORE_SCRIPT_PARAM),
        AFTER_SCRIPT_PARAM(Action.AFTER_SCRIPT_PARAM),

        /**
         * Embedding is thinkscript command that may be used to include bodies of other thinkscript files
         * in the body of the current one.
         */
        EMBEDDING(Action.BEFORE_EMBEDDING),

        /**
         * IF_BRANCH is body of sti-if operator
         */
        IF_BRANCH(Action.AFTER_IF_STATEMENT),

        IF_BRANCH_CONDITION(Action.BEFORE_IF_STATEMENT),

        BEFORE_FOLDING(Action.BEFORE_FOLDING), AFTER_FOLDING(Action.AFTER_FOLDING),

        BEFORE_FOLD_WHILE(Action.BEFORE_FOLD_WHILE), BEFORE_FOLDING_EXPRESSION(Action.BEFORE_FOLD_EXPRESSION),
        BEFORE_FOLD_FROM(Action.BEFORE_FOLD_FROM), BEFORE_FOLD_TO(Action.BEFORE_FOLD_TO),

        BEFORE_FOLDING_ACCUMULATOR_INITIAL(Action.BEFORE_FOLDING_ACCUMULATOR_INITIAL),

        PLOT_DECLARATION(Action.PLOT_DECLARAION),
        BODY(Action.NEW_STATEMENT),
        BEFORE_ASSIGNMENT(Action.BEFORE_ASSIGNMENT), AFTER_ASSIGNMENT(Action.AFTER_ASSIGNMENT),

        BETWEEN_PROXY,

        IF_BRANCH_TRUE(Action.AFTER_IF_STATEMENT_THEN), IF_BRANCH_FALSE(Action.AFTER_IF_STATEMENT_ELSE),

        NUMBER(Action.NUMBER),
        BEFORE_UNARY(Action.BEFORE_UNARY), AFTER_UNARY(Action.AFTER_UNARY),

        ENUM_DEFAULT(Action.ON_ENUM_DEFAULT), ENUM_VARIANT(Action.ON_ENUM_VARIANT),
        ON_INPUT_ENUM(Action.INPUT_STRING),

        FOLD_VARIABLE_DECLARATION,

        DECLARE(Action.DECLARE), PRE_INPUT(Action.PRE_INPUT), AFTER_EMBEDDING(Action.AFTER_EMBEDDING),

        AFTER_PROCESSING(Action.AFTER_PROCESSING),
        INPUT_CONST, SYNTACTIC(Action.SYNTACTIC), COMMENT(Action.COMMENT),
        INVALID, INPUT_PRICE(Action.INPUT_PRICE), INPUT_NUMBER(Action.INPUT_NUMBER), STATEMENT_END(Action.STATEMENT_END),
        PROFILE_DECLARATION,
        REC_DECLARATION(Action.REC_DECLARATION),
        DEFINE_SCRIPT(Action.DEFINE_SCRIPT),
        NEW_STATEMENT(Action.NEW_STATEMENT),
        INPUT_BOOLEAN(Action.INPUT_BOOLEAN), INPUT_STRING(Action.INPUT_STRING),


        BEFORE_BETWEEN(Action.BEFORE_BETWEEN),
        AFTER_BETWEEN(Action.AFTER_BETWEEN),
        ;

        /**
         * Null for constants built with the no-argument constructor.
         */
        private final Action action;

        Type() {
            this.action = null;
        }

        Type(Action action) {
            this.action = action;
        }

        /**
         * May return null, for example for BEFORE_FUNCTION_CALL, so callers must check the result
         * before using it.
         */
        public Action getAction() {
            return action;
        }

        /**
         * Throws IllegalStateException naming both types when the key's type is not this constant.
         * A null key fails with NullPointerException instead.
         */
        public void assertType(ActionKey key) {
            if (key.getType() != this)
                throw new IllegalStateException("Type expected " + this + " but " + key.getType());
        }
    }

    /**
     * Null marks a key with no parent. ActionKeyImpl.create accepts a null parent only for types
     * in its NO_PARENT_ALLOWED set.
     */
    @Nullable
    public ActionKey getParent();

    /**
     * Returns unique id of this key instance
     * @return unique id of this key instance
     */
    public long getId();

    /**
     * Never null for ActionKeyImpl, which rejects a null type both in create and in its
     * constructor.
     */
    @NotNull
    Type getType();

    /**
     * Returns an identifier of the whole action area
     * @return an identifier of the whole action area
     */
    @NotNull
    ActionKey getRoot();
    
    /**
     * Returns this key or the nearest ancestor whose type equals the argument, searching the key
     * itself first. It returns null when no key in the chain matches, even though this overload is
     * not marked Nullable.
     */
    ActionKey upTo(ActionKey.Type type);

    /**
     * Same walk as the single-type form, but stops at the first key whose type is any member of
     * the set.
     */
    @Nullable
    ActionKey upTo(Set<ActionKey.Type> type);
}
