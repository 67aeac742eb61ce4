/*
 * Plain data for one store product; price starts at 0 until set.
 */
package com.elmedor.cebo;

public class InAppProduct
{
    public String id;
    public double price = 0;
    public String fullPrice;
    public String currency;
}
