/*
 * A JUnit 3 test that loads a CDM file from the working directory through CDMHandler. It prints
 * each entity with its attributes, identifiers and primary identifier, then all data items, and
 * saves the model back to testout.cdm.
 */
package com.selnetor.pub.cdm;

import com.selnetor.pub.cdm.object.OEntity;

import java.io.File;

import junit.framework.TestCase;

/**
 * 对CDMHandler的单元测试
 */
public class TestCDMOper extends TestCase {

    public TestCDMOper(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Prints each element with its index, indented.
     */
    static void printArray(Object[] arr) {
        for (int i = 0; i < arr.length; i++) {
            System.out.println("   " + i + ":" + arr[i]);
        }
    }

    public void testConvertCDM2Other() throws Exception {
    }

    /**
     * Both file names are relative to the working directory; the input must have at least one
     * entity and data item section, since a null array from the ret methods would make the loops
     * throw.
     */
    public void testLoad() throws Exception {
        String cdmfile = "电子商务.cdm";
        String outfile = "testout.cdm";
        CDMHandler handler = new CDMHandler(cdmfile);

        System.out.println("所有的Entity");
        // retEntities builds a new array on each call, including the one in this loop condition.
        for (int i = 0; i < handler.retEntities().length; i++) {
            OEntity entity = handler.retEntities()[i];
            System.out.println(entity);
            System.out.println("    " + "属性列表:");
            for (int j = 0; j < entity.retAttributes().length; j++) {
                System.out.print("    ");
                System.out.println(entity.retAttributes()[j]);
            }
            System.out.print("    ");
            System.out.println("Identifier列表:");
            for (int j = 0; j < entity.retIdentifiers().length; j++) {
                System.out.print("    ");
                System.out.println(entity.retIdentifiers()[j]);
            }
            System.out.print("    ");
            System.out.println("PrimaryIdentifier:");
            System.out.print("    ");
            System.out.println(entity.retPrimaryIdentifier());
        }
        System.out.println("所有的DataItem");
        printArray(handler.retDataItems());
        // Writes the reassembled document, so the output can be compared with the input after a
        // round trip.
        handler.saveToCdm(new File(outfile));
    }

}
