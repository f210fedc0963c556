package com.fenvetro.tos.ui.user.tface;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class NewsStylePreprocessorTest {

    /**
     * Only the colour declarations are cut from a news style; a border colour stays whole.
     */
    @Test
    void aBorderColorIsKeptWhole() {
        assertEquals("<p style=\"border-color: red; \">",
            new NewsStylePreprocessor().process("<p style=\"border-color: red; color: blue\">"));
    }
}
