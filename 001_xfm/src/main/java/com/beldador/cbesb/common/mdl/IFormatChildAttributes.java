package com.beldador.cbesb.common.mdl;

/**
 * Format attributes of a content element that depend on its parent's format.
 */
public interface IFormatChildAttributes {
}
