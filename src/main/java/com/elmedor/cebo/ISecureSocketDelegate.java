/*
 * Callbacks a secure socket uses to report closing and each block of read data, given with its
 * size and tag.
 */
package com.elmedor.cebo;

interface ISecureSocketDelegate
{
	void ssClosed ();
	void ssReadData (byte[] data, int size, int tag);
}
