package com.beldador.cbesb.common.mdl;

/**
 * Fixed format: children are laid out by length.
 */
public interface IFixedFormatDefinition extends IFormatDefinition {
}
