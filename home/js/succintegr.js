alert('The integrity check has been completed.');
