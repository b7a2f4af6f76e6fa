package com.dradalor.lutronhome.testpackage;

import com.dradalor.lutronhome.model.DradalorObjectType;
import com.dradalor.lutronhome.model.Scene;
import com.dradalor.lutronhome.model.ShadeGroup;
import com.dradalor.lutronhome.model.ShadeGroupType;

import java.util.ArrayList;

import junit.framework.TestCase;

public class ShadeGroupTestCase extends TestCase {

    private ShadeGroup testShadeGroupObj;

    /**
     * sets up the testcase
     */
    @Override
    protected void setUp() throws Exception {
        this.testShadeGroupObj = new ShadeGroup(null, DradalorObjectType.ShadeGroup, "Test ShadeGroup Object");
        super.setUp();
    }

    /**
     * test to check the created object is not null
     */
    public void testShadeGroupNotNull() {
        assertNotNull(testShadeGroupObj);
    }

    /**
     * test to check the integration id of the ShadeGroup Obj
     */
    public void testIntegrationID() {
        final int INTEGRATION_ID = 24;
        testShadeGroupObj.setIntegrationId(INTEGRATION_ID);
        int retVal = testShadeGroupObj.getIntegrationId();
        assertEquals(INTEGRATION_ID, retVal);
    }

    /**
     * Test to check the ShadeGroupType
     */
    public void testShadeGroupType() {
        // A new shade group is expected to default to ROLLER before any type is set.
        assertEquals(true,ShadeGroupType.ROLLER == testShadeGroupObj.getShadeGroupType());

        testShadeGroupObj.setShadeGroupType(ShadeGroupType.VENETIAN);
        assertEquals(true, ShadeGroupType.VENETIAN == testShadeGroupObj.getShadeGroupType());

        testShadeGroupObj.setShadeGroupType(ShadeGroupType.MOTOR);
        assertEquals(true,ShadeGroupType.MOTOR == testShadeGroupObj.getShadeGroupType());
    }

    /**
     * Test to check the Scene Obj in the Shadegropu
     */
    public void testSceneForShadeGroups() {
        Scene testSceneObj = new Scene(testShadeGroupObj, DradalorObjectType.Scene, "SampleSceneObj");


        ArrayList<Scene> scenelist = new ArrayList<Scene>();
        scenelist.add(testSceneObj);
        assertNotNull(scenelist);
        // Building a Scene with the group as parent does not register it; addSceneObj does.
        testShadeGroupObj.addSceneObj(testSceneObj);
        assertEquals("SampleSceneObj", testShadeGroupObj.getScenes().get(0).getName());

        //Test to check adding multiple Values
        Scene testSceneObj1 = new Scene(testShadeGroupObj, DradalorObjectType.Scene, "SampleSceneObj1");
        testShadeGroupObj.addSceneObj(testSceneObj1);
        // The size of 2 counts each added scene once.
        assertEquals(2, testShadeGroupObj.getScenes().size());
    }

    /**
     * creates the teardown structure when the test cases are called
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }
}
