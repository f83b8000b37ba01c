/*
 * Empty class with no fields or methods of its own.
 */
package com.zk.chicard.dto.base;

public class ResultNullResDto {

}
